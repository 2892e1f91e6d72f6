/*
 * Counts down the remaining ad time held in preferences, writing the remaining milliseconds back
 * each second and forwarding each tick to weakly held listeners. When the count reaches zero, it
 * zeroes the stored time, deletes the used wallpaper for the current mobile and ad, clears the
 * ad-used state and broadcasts COUNTTIME_BROADCAST with the ad id. onDestroy starts the service
 * again while an ad is selected, time remains and getLockScreen() is false. Because onTick keeps
 * the preference current, a restart resumes from the last saved value. Listeners are registered
 * through static methods and are therefore shared across instances.
 */
package com.talvonia.android.edo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvonia.android.edo.AppContext;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.SplashActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.EService;

@EService
public class CountTimeService extends Service {

    /**
     * One timer per instance. onCreate and onStartCommand create it only when it is null.
     */
    private CountTimeTool countTimeTool = null;
    /**
     * Fetched in onCreate and nulled in onDestroy. onStartCommand fetches it again if it is null.
     */
    private SharePreferenceUtil util = null;

    /**
     * Static, so registrations outlive a service restart. Weak references keep the list from
     * holding listeners alive. The list stays null until the first addListens call.
     */
    private static ArrayList<WeakReference<AppContext.CountTime>> timeDeliver = null;

    public CountTimeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        util = SharePreferenceUtil.getInstance(this);
        long useTime = util.getUseTime();
        // These are the same three conditions onDestroy checks before restarting, so stopping here
        // does not trigger a restart.
        if (util.getSelImgId() == -2 || useTime <= 0 || util.getLockScreen()) {
            stopSelf();
        } else {
            if (countTimeTool != null) {
                countTimeTool.cancel();
                countTimeTool = null;
            }
            // With useTime 90000, ticks arrive roughly every 1000 ms until onFinish. Each tick
            // saves the remaining time.
            countTimeTool = new CountTimeTool(useTime, 1000);
            countTimeTool.start();
            EventBus.getDefault().post("count_time_start");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification that setServiceForeground attached.
        stopForeground(true);
        if (countTimeTool != null) {
            countTimeTool.cancel();
            countTimeTool = null;
        }
        EventBus.getDefault().post("count_time_stop");
        // Restarts itself while an ad is selected and time remains, so only reaching zero,
        // getLockScreen() or no selection ends the countdown.
        if (util.getSelImgId() != -2 && util.getUseTime() > 0 && !util.getLockScreen()) {// 如果用户没有退出软件且广告时间还没有使用完毕则重新启动该service
            // The new instance's onCreate reads getUseTime() again, picking up the last value
            // onTick saved.
            CountTimeService_.intent(this).start();
        }
        util = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetches the preferences here so this method does not depend on util still being set.
        if (util == null) {
            util = SharePreferenceUtil.getInstance(this);
        }
        // Below API 18 a UIHelper notification is shown. From API 18 up, getPreventKill() decides
        // between running in the foreground and leaving it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UIHelper.showNotify(this);
        } else {
            if (util.getPreventKill()) {
                setServiceForeground();
            } else {
                stopForeground(true);
            }
        }
        // A timer is created only when none exists, so repeated start commands do not reset a
        // countdown in progress.
        if (countTimeTool == null) {
            long useTime = util.getUseTime();
            if (useTime > 0) {
                countTimeTool = new CountTimeTool(useTime, 1000);
                countTimeTool.start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Builds a minimum-priority notification that opens SplashActivity_ in a new task. It uses id
     * 318, the same id LockService uses.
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

    /**
     * CountDownTimer whose callbacks keep the stored time current and relay progress to registered
     * listeners.
     */
    private final class CountTimeTool extends CountDownTimer {

        public CountTimeTool(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Zeroing first makes onDestroy's getUseTime() > 0 check fail, so finishing does not
            // restart the service.
            util.setUseTime(0);
            // stopSelf only requests destruction, so the broadcast and listener callbacks below
            // still run in this call.
            stopSelf();
            send(CountTimeService.this);
            if (timeDeliver != null) {
                for (WeakReference<AppContext.CountTime> ref : timeDeliver) {
                    // Cleared references are skipped but stay in the list.
                    if (ref != null && ref.get() != null) {
                        ref.get().onFinish();
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Persisting on every tick bounds how much counted time a kill can lose to about one
            // interval.
            util.setUseTime(millisUntilFinished);
            if (timeDeliver != null) {
                for (WeakReference<AppContext.CountTime> ref : timeDeliver) {
                    if (ref != null && ref.get() != null) {
                        ref.get().onTick(millisUntilFinished);
                    }
                }
            }
        }
    }

    /**
     * The ad id is read before clearAdUsed runs, and the broadcast carries that value.
     */
    private static void send(Context context) {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(context);
        String phone = util.getMobile();
        int adid = util.getSelImgId();
        DBDaoFactory.getWallpaperDao(context).deleteUsed(phone, adid);
        util.clearAdUsed();
        Intent intent = new Intent("com.talvonia.action.COUNTTIME_BROADCAST");
        intent.putExtra("adid", adid);
        context.sendBroadcast(intent);
    }


    /**
     * Returns 1 when a live entry equals c, otherwise -1. A null c, a null list or an empty list
     * also give -1.
     */
    public static int checkListens(AppContext.CountTime c) {
        int ret = -1;
        if (c != null && !ListUtils.isEmpty(timeDeliver)) {
            for (int i = 0, size = timeDeliver.size(); i < size; i++) {
                WeakReference<AppContext.CountTime> ref = timeDeliver.get(i);
                if (ref != null && c.equals(ref.get())) {
                    return 1;
                }
            }
        }

        return ret;
    }

    /**
     * Creates the list lazily and ignores a listener that is already registered.
     */
    public static void addListens(AppContext.CountTime c) {
        if (timeDeliver == null) {
            timeDeliver = new ArrayList<>();
        }

        if (checkListens(c) < 0) {
            timeDeliver.add(new WeakReference<>(c));
        }
    }


    /**
     * Removes every entry whose live referent equals c, using the iterator so removal is legal
     * mid-loop.
     */
    public static void removeListens(AppContext.CountTime c) {
        if (timeDeliver != null) {
            Iterator<WeakReference<AppContext.CountTime>> it = timeDeliver.iterator();
            while (it.hasNext()) {
                WeakReference<AppContext.CountTime> ref = it.next();
                if (ref != null && ref.get() != null && c.equals(ref.get())) {
                    it.remove();
                }
            }
        }
    }

}
