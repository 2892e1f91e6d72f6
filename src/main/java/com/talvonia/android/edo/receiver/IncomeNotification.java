/*
 * On the income-add action, it formats the added coin count into the add_gain_tips string and
 * posts a notification that opens the splash screen. Other actions are ignored.
 */
package com.talvonia.android.edo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.SplashActivity_;

public class IncomeNotification extends BroadcastReceiver {

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.talvonia.action.INCOMEADD_BROADCAST".equals(intent.getAction())) {
            int gold = intent.getIntExtra("add_coins", 0);
            // A missing extra defaults to 0, so nothing is shown; negative values still produce a
            // notification.
            if (gold == 0) {
                return;
            }
            // add_gain_tips must contain a format specifier that accepts an int, or String.format
            // throws.
            String text = String.format(context.getResources().getString(
                R.string.add_gain_tips), gold);
            Intent mintent = SplashActivity_.intent(context).get();
            PendingIntent pi = PendingIntent.getActivity(context, 0, mintent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);
            mBuilder.setTicker(text).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("疯狂锁屏").setContentText(text)
                    .setContentIntent(pi).setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 replaces the previous income notification and leaves CountTimeBroadcast's id 2
            // untouched.
            notificationManager.notify(1, mBuilder.build());
        }
    }
}
