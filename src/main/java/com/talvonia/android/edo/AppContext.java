/*
 * Sets up process-wide services when the application starts: it starts the lock service only when
 * the stored lock-screen flag reads false, installs a default crash handler, wires push-message
 * and notification-click handlers, and configures the shared image loader. Custom push payloads
 * are routed by their text. The keyword "have_new_ads" clears the saved ad fetch time and starts
 * the ad loading service. Any other non-empty text is saved as the last message and announced on
 * the event bus. Notification clicks that carry a link open the in-app browser with that link.
 */
package com.talvonia.android.edo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talvonia.android.edo.activity.CustomBrowserActivity_;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EApplication;

@EApplication
public class AppContext extends Application {

    /**
     * 定时器回调
     */
    public interface CountTime {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开启锁屏服务
        if (!SharePreferenceUtil.getInstance(this).getLockScreen()) {
            // A true value from getLockScreen leaves the service off; only false starts it.
            LockService_.intent(this).start();
        }
        // 注册App异常崩溃处理器
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(getApplicationContext()));
        // 友盟初始化
        PushAgent mPushAgent = PushAgent.getInstance(this);
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                //重启锁屏服务~~~  先判断是否运行
                if (!AndroidUtils.isServiceRunning(context, LockService_.class)&&!SharePreferenceUtil.getInstance(context).getLockScreen()) {
                    // A push can arrive after the service has stopped, so it is restarted here
                    // under the same preference rule, and only when it is not already running.
                    LockService_.intent(context).start();
                }
                final String message = msg.custom;
                // Empty payloads and the literal text "null" carry nothing to act on, so handling
                // ends after the service check.
                if (StringUtils.isEmpty(message) || "null".equals(message)) {
                    return;
                }
                // The payload "have_new_ads" means ads should be fetched again: the saved fetch
                // time is cleared first and then the loading service is started.
                if ("have_new_ads".equals(message)) {// 有新的广告！开启拉去服务
                    SharePreferenceUtil.getInstance(context).clearGetAdTime();
                    startService(new Intent(context, LoadAdsService.class));
                } else {
                    // 保存推送过来的消息并通知界面
                    SharePreferenceUtil.getInstance(getApplicationContext()).setLastMsg(message);
                    // Subscribers on the default event bus receive the fixed string
                    // "have_new_message" and can read the text saved just above.
                    EventBus.getDefault().post("have_new_message");
                }

            }
        };
        mPushAgent.setMessageHandler(umengMessageHandler);
        UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openUrl(Context context, UMessage uMessage) {
                Intent intent = CustomBrowserActivity_.intent(context).get();
                // The push message's url travels to the browser screen under the "ad_link" extra.
                intent.putExtra("ad_link", uMessage.url);
                // The handler's context is not necessarily an activity, and starting an activity
                // from a non-activity context requires the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
            }
        };
        mPushAgent.setNotificationClickHandler(umengNotificationClickHandler);
        // 初始化ImageLoader
        initImageLoader(getApplicationContext());
    }

    private static void initImageLoader(Context context) {
        // The memory cache is capped at 4 MB (4 * 1024 * 1024 = 4194304 bytes) with
        // least-recently-used eviction. The disk cache lives in the app cache directory with a 200
        // MB size setting and hash-code file names. LIFO order loads the most recently requested
        // images first, on threads one step below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .memoryCacheSize(4 * 1024 * 1024)
                .diskCache(new UnlimitedDiscCache(AndroidUtils.getAppCacheFile(context)))
                .diskCacheSize(200 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);
    }

}
