/*
 * Keeps a ScreenReceiver registered for screen-on and screen-off broadcasts while it runs. Each
 * start command starts CountTimeService when an ad is selected. onStartCommand applies the same
 * foreground handling as CountTimeService and returns START_STICKY. onDestroy stops the countdown,
 * unregisters the receiver and starts LockService_ again unless getLockScreen() is true.
 */
package com.talvonia.android.edo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.SplashActivity_;
import com.talvonia.android.edo.receiver.ScreenReceiver;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.androidannotations.annotations.EService;

@EService
public class LockService extends Service {

    private BroadcastReceiver mReceiver;

    public LockService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on/off broadcasts reach only receivers registered at runtime, which is why
        // registration happens here rather than in the manifest.
        mReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.setPriority(999);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // CountTimeService's own onDestroy may start it again if an ad is selected, time remains
        // and getLockScreen() is false.
        CountTimeService_.intent(this).stop();
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        // getLockScreen() true is the only state in which this service stays stopped.
        if (!SharePreferenceUtil.getInstance(this).getLockScreen()) {
            LockService_.intent(this).start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UIHelper.showNotify(this);
        } else {
            if (SharePreferenceUtil.getInstance(this).getPreventKill())
                setServiceForeground();
            else
                stopForeground(true);
        }

        // A running CountTimeService just gets another onStartCommand, which keeps its existing
        // timer.
        if (SharePreferenceUtil.getInstance(this).getSelImgId() != -2) {
            CountTimeService_.intent(this).start();
        }
        return START_STICKY;
    }

    /**
     * Same notification and id 318 as CountTimeService.setServiceForeground.
     */
    private void setServiceForeground() {
        Intent intent = SplashActivity_.intent(getApplicationContext()).get();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_tips))
                .setWhen(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.setPriority(Notification.PRIORITY_MIN);
        }
        notification.setContentIntent(pendingIntent);
        Notification n = notification.build();
        n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(318, n); // 转为前台进程
    }

}
