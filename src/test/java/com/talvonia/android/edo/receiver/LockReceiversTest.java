/*
 * Sends each broadcast the app listens for and checks what its receivers do: the services they
 * start, the preferences they change, the notifications and dialogs they post and the EventBus
 * events they raise. Manifest receivers are reached through send, which resolves them with the
 * package manager and calls onReceive directly. ScreenReceiver, which is registered at run time,
 * gets a real sendBroadcast. Every test runs logged in on the StandIn server, with the
 * started-service list cleared and this instance subscribed to EventBus.
 */
package com.talvonia.android.edo.receiver;

import static com.talvonia.android.edo.activity.AccountSteps.startedServices;
import static com.talvonia.android.edo.activity.AccountSteps.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.AdTimeOverService;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.service.SubmitCoinsService;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 2, 7, 10: the receivers, each sent its broadcast as the system (or the app) sends it. */
@RunWith(RobolectricTestRunner.class)
public class LockReceiversTest
{
    private static final String MOBILE = "13800000010";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because EventBus may deliver on another thread while the test reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SharePreferenceUtil util;

    @Before
    public void setUp()
    {
        StandIn.start();
        StandIn.login(app, MOBILE, "secret10");
        util = SharePreferenceUtil.getInstance(app);
        shadowOf(app).clearStartedServices();
        // Registration makes EventBus deliver every posted String to onEvent; tearDown unregisters
        // it so later tests get no stale subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown()
    {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(String event)
    {
        events.add(event);
    }

    /**
     * Delivers the broadcast to the receivers the manifest registers for it, as the system does, and returns the
     * classes of the services they started.
     */
    private List<String> send(Intent intent) throws Exception
    {
        // Every receiver the manifest declares for the intent is built through its no-arg
        // constructor and called in turn.
        for(ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        // Runs whatever the receivers posted to the main thread before the started services are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return startedServices();
    }

    @Test
    public void keepLockStartsLockServiceAndAdFetch() throws Exception
    {
        // Returning to the unlocked screen with the default lock setting starts only LockService_.
        assertEquals(List.of(LockService_.class.getName()), send(new Intent(Intent.ACTION_USER_PRESENT)));
        // Once wifi() has been called, boot also starts the ad fetch after the lock service.
        wifi();
        assertEquals(List.of(LockService_.class.getName(), LoadAdsService.class.getName()),
                send(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        util.setLockScreen(true);
        // After setLockScreen(true), the same user-present broadcast starts nothing.
        assertEquals(List.of(), send(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    @Test
    public void networkStartsUnsentCoinsAndAdFetch() throws Exception
    {
        // Leaves exactly one unsent record for the user, which is what makes a network change
        // start SubmitCoinsService.
        DBDaoFactory.getAdUsedDao(app).deleteAll();
        AdUsed kept = new AdUsed();
        kept.setUid(util.getUserId());
        kept.setAdid(101);
        DBDaoFactory.getAdUsedDao(app).save(kept);
        wifi();
        // The order is checked too: lock service, then coin submission, then ad fetch.
        assertEquals(List.of(LockService_.class.getName(), SubmitCoinsService.class.getName(), LoadAdsService.class.getName()),
                send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void countTimeTakesNextAdAndNotifies() throws Exception
    {
        Wallpaper next = Wallpaper.parseJsonArray("[{\"id\":12,\"phone\":\"" + MOBILE
                + "\",\"path\":\"/sdcard/n.png\",\"useTime\":2,\"color1\":\"#FB8C00\",\"flag\":0}]").get(0);
        // Clears a use record of ad 12 left by an earlier run before the ad is stored again.
        DBDaoFactory.getWallpaperDao(app).deleteUsed(MOBILE, 12);
        DBDaoFactory.getWallpaperDao(app).save(next);
        // Marks the end of ad 11's period; the receiver must move on to the stored ad 12.
        Intent end = new Intent("com.talvonia.action.COUNTTIME_BROADCAST").putExtra("adid", 11);
        assertEquals(List.of(AdTimeOverService.class.getName(), CountTimeService_.class.getName()), send(end));
        assertEquals(12, util.getSelImgId());
        // The ad's useTime of 2 is stored in milliseconds: 2 × 3600 × 1000 = 7200000.
        assertEquals(7200000L, util.getUseTime());
        assertEquals("/sdcard/n.png", util.getPhotoImg());
        assertTrue(events.contains("count_time_finish"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification carries the tongzhi_content1 text.
        assertEquals(app.getString(R.string.tongzhi_content1),
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }

    @Test
    public void incomeNotifies() throws Exception
    {
        send(new Intent("com.talvonia.action.INCOMEADD_BROADCAST").putExtra("add_coins", 10));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The income notification is posted with id 1 and text formatted with the 10 coins sent.
        assertEquals(1, nm.getActiveNotifications()[0].getId());
        assertEquals(String.format(app.getString(R.string.add_gain_tips), 10),
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }

    @Test
    public void alarmShowsDialog() throws Exception
    {
        // An explicit intent, so queryBroadcastReceivers resolves AlarmServiceListener by its
        // component. The dialog text must contain the brand extra.
        send(new Intent(app, AlarmServiceListener.class).putExtra("ad_brand", "咖啡").putExtra("alarm_time", 5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_alarm_warn)).getText().toString().contains("咖啡"));
    }

    @Test
    public void screenReceiverExitsInCallAndIdlesWhenLockOff()
    {
        app.registerReceiver(new ScreenReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON)); // as LockService does
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call makes the screen-on receiver start an activity with exit set to true.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screenOn();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("exit", false));
        // After setLockScreen(true), screen-on starts no activity at all.
        util.setLockScreen(true);
        screenOn();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void screenOn()
    {
        // Goes through the receivers registered at run time, unlike send, and idling the main
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
