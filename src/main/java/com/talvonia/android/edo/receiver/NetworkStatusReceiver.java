/*
 * On a network change it does nothing unless the lock screen is enabled (getLockScreen() false).
 * It then starts the lock service and, once connected, uploads pending coins when AdUsedDao holds
 * records for the user, and loads ads on Wi-Fi, or on mobile data if canGetAd() permits.
 */
package com.talvonia.android.edo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.service.SubmitCoinsService;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!(SharePreferenceUtil.getInstance(context).getLockScreen())) {// 锁屏开着
            LockService_.intent(context).start();
            // Double negative: the branch runs only when some connection exists.
            if (!NetworkUtils.isNotConnected(context)) {// 网络已连接
                //如果有需要上传的金币数则开启上传金币服务
                boolean isNeed = DBDaoFactory.getAdUsedDao(context).isNotEmpty(User.getUid(context));
                if (isNeed) {
                    context.startService(new Intent(context,
                            SubmitCoinsService.class));
                }
                if (NetworkUtils.isWifi(context)) {// wifi下获取广告
                    context.startService(new Intent(context,
                            LoadAdsService.class));
                } else {
                    // Mobile data follows the same canGetAd() rule as in KeepLockReceiver.
                    if (SharePreferenceUtil.getInstance(context).canGetAd()) {
                        context.startService(new Intent(context,
                                LoadAdsService.class));
                    }
                }
            }
        }
    }
}
