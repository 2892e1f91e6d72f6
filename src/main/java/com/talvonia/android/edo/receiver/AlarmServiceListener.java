package com.talvonia.android.edo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvonia.android.edo.ui.UIHelper;

public class AlarmServiceListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras() must be non-null; a missing ad_brand gives null and a missing alarm_time
        // gives 0.
        String adBrand = intent.getExtras().getString("ad_brand");
        int time = intent.getExtras().getInt("alarm_time");
        // Uses the application context, since the receiver's context is only valid while onReceive
        // runs.
        UIHelper.alarmDialog(context.getApplicationContext(), adBrand, time);
    }
}
