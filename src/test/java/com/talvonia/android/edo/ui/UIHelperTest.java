/*
 * Tests UIHelper's reminder dialogs on a plain Robolectric activity. selectAlarm shows a list of
 * lead times; picking one schedules an AlarmManager alarm whose saved intent carries the brand and
 * the minutes. The dialog's negative button cancels the alarm and shows a toast. alarmDialog's go
 * button starts SplashActivity_ and dismisses the dialog.
 */
package com.talvonia.android.edo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.SplashActivity_;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The big-deal reminder: choosing its lead time, cancelling it, and the reminder's way into the app. */
@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void alarmRingsTheChosenMinutesBeforeTheStartUntilCancelled() {
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted values parse.
        // The deal starts at 10:00 on 2030-01-01.
        Wallpaper deal = new Gson().fromJson("{id:7,adBrand:'咖啡',startTime:'2030-01-01 10:00:00'}", Wallpaper.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        UIHelper.selectAlarm(activity, deal);
        // Item 1 stands for 5 minutes: 10:00 minus 5 minutes gives the 09:55 trigger, and
        // alarm_time carries 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected time is parsed with the same DateUtil, so the device time zone affects both
        // sides equally.
        assertEquals(DateUtil.ParseDate("2030-01-01 09:55:00").getTime(), alarm.getTriggerAtMs());
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("咖啡", ring.getStringExtra("ad_brand"));
        assertEquals(5, ring.getIntExtra("alarm_time", 0));

        UIHelper.selectAlarm(activity, deal);
        // A second selectAlarm opens a fresh dialog, and its negative button removes the alarm
        // scheduled above.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper before the alarm list and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("已取消闹钟提醒", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderOpensTheAppThroughTheSplash() {
        UIHelper.alarmDialog(activity, "咖啡", 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alarm_warn_go).performClick();
        assertEquals(SplashActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
