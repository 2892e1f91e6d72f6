package com.talvonia.android.edo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talvonia.android.edo.activity.LockScreenActivity_;
import com.talvonia.android.edo.util.SharePreferenceUtil;

/**
 * Registered by LockService for screen on and off: while the lock screen is on it shows
 * LockScreenActivity_ with the action in "from"; during a phone call "exit" closes it instead.
 * Each screen-off counts one lock for the ad in use.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(context);
        if (util.getLockScreen()) {// 锁屏已关闭
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            util.addLockNum();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean inCall = tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        Intent lock = LockScreenActivity_.intent(context).get();
        lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lock.putExtra("from", action);
        lock.putExtra("exit", inCall);
        context.startActivity(lock);
    }
}
