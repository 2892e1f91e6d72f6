/*
 * On unlock, it restarts the lock service if that service has stopped and the switch allows it. On
 * any other action it starts the lock service when allowed, then starts LoadAdsService on Wi-Fi,
 * or on mobile data if canGetAd() permits.
 */
package com.talvonia.android.edo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;

public class KeepLockReceiver extends BroadcastReceiver {

    /**
     * 判断锁屏服务是否运行中
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // getLockScreen() returning false is treated as the lock screen being enabled.
            if (!AndroidUtils.isServiceRunning(context, LockService_.class) && !(SharePreferenceUtil.getInstance(context).getLockScreen())) {// 解锁时锁屏服务未运行
                LockService_.intent(context).start();
            }

        } else {
            if (!(SharePreferenceUtil.getInstance(context).getLockScreen())) {// 锁屏服务开关开着
                // No running check here; startService on an already running service only delivers
                // another start command.
                LockService_.intent(context).start();
            }

            if (NetworkUtils.isWifi(context)) {// wifi下获取广告
                context.startService(new Intent(context,
                        LoadAdsService.class));
            } else if (NetworkUtils.isMobile(context) && SharePreferenceUtil.getInstance(context).canGetAd()) {
                context.startService(new Intent(context,
                        LoadAdsService.class));
            }
        }
    }
}
