/*
 * Reduces the active network to NONE, WIFI or MOBILE. Each yes/no check calls getNetworkType
 * afresh, so its result follows the current connection.
 */
package com.talvonia.android.edo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
    // toString() is what the server gets as the network type
    public enum NetworkType
    {
        NONE, WIFI, MOBILE
    }

    private static NetworkInfo getActiveInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service or an active network is missing, which getNetworkType treats as
        // NONE.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static NetworkType getNetworkType(Context context)
    {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected also counts as NONE.
        if(info == null || !info.isConnected())
            return NetworkType.NONE;
        // Every connected non-Wi-Fi type, not only cellular, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isConnected(Context context)
    {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isNotConnected(Context context)
    {
        return !isConnected(context);
    }

    public static boolean isWifi(Context context)
    {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static boolean isMobile(Context context)
    {
        return getNetworkType(context) == NetworkType.MOBILE;
    }
}
