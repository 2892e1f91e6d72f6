/*
 * Opens system screens (market page, dialer, browser, package installer) from any Context; each
 * public method builds one VIEW or DIAL intent and passes it through the private start helper.
 */
package com.talvonia.android.edo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class SysIntentUtil
{
    private static void start(Context context, Intent intent)
    {
        // Starting an activity from a non-Activity context, such as the application, fails without
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goMarket(Context context, String packageName)
    {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    // opens the dialer with the number filled in
    public static void goPhone(Context context, String tel)
    {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void goWeb(Context context, String url)
    {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void install(Context context, File apk)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        start(context, intent);
    }
}
