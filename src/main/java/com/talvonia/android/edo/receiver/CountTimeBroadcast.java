/*
 * On the count-time action it ends the finished ad through AdTimeOverService, then asks
 * WallpaperDao for the next ad of the stored mobile number. If there is one, it becomes the
 * current ad in shared preferences, and the countdown service restarts if that update succeeds.
 * Either way it posts "count_time_finish" on EventBus and shows a notification that opens the
 * splash screen, whose text says whether a next ad was found. Other actions are ignored.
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
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.AdTimeOverService;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 广告时间到
 */
public class CountTimeBroadcast extends BroadcastReceiver {

    /**
     * 时间到后自动切换广告
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 时间到
        if ("com.talvonia.action.COUNTTIME_BROADCAST".equals(intent.getAction())) {
            // When the extra is missing, -2 is passed on to AdTimeOverService unchanged.
            int adid = intent.getIntExtra("adid", -2);
            Intent adtointent = new Intent(context, AdTimeOverService.class);
            adtointent.putExtra("ad_id", adid);
            // The finished ad is handed off before the next one is chosen.
            context.startService(adtointent);
            SharePreferenceUtil util = SharePreferenceUtil.getInstance(context);
            String uid = util.getMobile();
            WallpaperDao wallpaperDao = DBDaoFactory.getWallpaperDao(context);
            // Null when no further ad is available, which selects tongzhi_content2.
            Wallpaper ad = wallpaperDao.findNext(uid);
            String text;
            if (ad != null) {
                // useTime * 60 * 60 is computed as int, and the long literal 1000l makes the final
                // product long, so 1000 hours gives 3,600,000,000 ms without int overflow.
                boolean result = util.setAdUsing(ad.getId(), ad.getUseTime() * 60 * 60
                    * 1000l, null, ad.getColor1(), ad.getPath());
                // The countdown restarts only when the preference update reports success.
                if (result) {
                    CountTimeService_.intent(context).start();
                }
                text = context.getResources().getString(
                    R.string.tongzhi_content1);
            } else {
                text = context.getResources().getString(
                    R.string.tongzhi_content2);
            }
            // Posted whether or not a next ad was found.
            EventBus.getDefault().post("count_time_finish");
            Intent mintent = SplashActivity_.intent(context).get();
            // FLAG_UPDATE_CURRENT with request code 0 reuses the existing matching PendingIntent
            // and refreshes its extras.
            PendingIntent pi = PendingIntent.getActivity(context, 0, mintent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);
            mBuilder.setTicker(text).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("疯狂锁屏").setContentText(text)
                    .setContentIntent(pi).setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Sound plays only for hours 9 through 22; at other hours the notification uses lights
            // only.
            if (h > 8 && h < 23) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else {
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 2 replaces the previous notification from this receiver and stays apart from
            // IncomeNotification's id 1.
            notificationManager.notify(2, mBuilder.build());
        }
    }
}
