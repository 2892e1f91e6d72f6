/*
 * Covers the lock screen from the service to the unlock. setUp logs in, loads four ads through
 * LoadAdsService and waits until they are in the database. screenOff then starts LockService_,
 * sends a screen-off broadcast and builds the LockScreenActivity_ that the receiver asks for,
 * keeping its controller for tearDown. The tests check the pages and lock count, the lock
 * service's foreground mode and self-restart, swipe-up unlocking, and what the bottom button does
 * on each page.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.incomeBroadcast;
import static com.talvonia.android.edo.activity.AccountSteps.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.ui.adapter.LockPagerAdapter;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Jobs 1-3: LockService registers the screen receiver; a screen-off shows the lock screen with its pages; swipe-up
 * unlocks; the bottom button acts by the page's prepare value.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest
{
    private static final String MOBILE = "13800000003";
    private final Application app = RuntimeEnvironment.getApplication();
    private SharePreferenceUtil util;
    /**
     * Only screenOff sets this; tearDown destroys what it holds.
     */
    private ActivityController<LockScreenActivity_> controller;

    @After
    public void tearDown()
    {
        // It is null when the test never went through screenOff, as in the service and adapter
        // tests.
        if(controller != null) // its EventBus subscription must not outlive the test
            controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception
    {
        StandIn.start();
        StandIn.login(app, MOBILE, "secret3");
        util = SharePreferenceUtil.getInstance(app);
        // The flag starts false in every test. lockServiceForegroundCountdownAndRestart shows that
        // while it is false a destroyed LockService_ starts again, and while it is true it does
        // not.
        util.setLockScreen(false);
        // the lock-screen ads of today from the ad fetch, one per bottom action 1..4 (the default page has prepare 0)
        WallpaperDao dao = DBDaoFactory.getWallpaperDao(app);
        for(int id = 101; id <= 104; id++) // the database outlives a test (DBHelper is a static singleton)
            dao.deleteAds(MOBILE, id);
        Robolectric.buildService(LoadAdsService.class, new Intent()).create().startCommand(0, 1);
        // The ids are joined with a comma after each one, so the wait ends only once all four ads,
        // 101 to 104, are stored.
        await(() -> dao.getAdsIds(MOBILE).equals("101,102,103,104,"));
        // After this, getNextStartedService in the tests sees only services started later.
        shadowOf(app).clearStartedServices(); // AppContext starts the lock service
    }

    private LockScreenActivity_ screenOff() throws Exception
    {
        ServiceController<LockService_> service = Robolectric.buildService(LockService_.class).create();
        service.startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity_.class.getName(), shown.getComponent().getClassName());
        // The activity is started from a service rather than from an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK; the "from" extra names the broadcast that caused the start.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Intent.ACTION_SCREEN_OFF, shown.getStringExtra("from"));
        controller = Robolectric.buildActivity(LockScreenActivity_.class, shown).setup();
        LockScreenActivity_ lock = controller.get();
        ViewPager pager = (ViewPager) lock.findViewById(R.id.screen_viewPager);
        // The pages are set up asynchronously, so the helper returns only once the pager has its
        // adapter.
        await(() -> pager.getAdapter() != null);
        return lock;
    }

    @Test
    public void screenOffShowsPagesAndCountsLock() throws Exception
    {
        util.setLastMsg("新消息");
        util.clearGetAdTime(); // the fetch is due again
        wifi();
        LockScreenActivity_ lock = screenOff();
        assertEquals(1, util.getLockNum());
        // With the fetch due and wifi() called first, showing the lock screen starts
        // LoadAdsService again.
        assertEquals(LoadAdsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("新消息", ((TextView) lock.findViewById(R.id.tv_lock_screen_message)).getText().toString());
        LockPagerAdapter adapter = (LockPagerAdapter) ((ViewPager) lock.findViewById(R.id.screen_viewPager)).getAdapter();
        // There are five pages: the default page plus the four ads.
        assertEquals(5, adapter.getSize());
        assertEquals("drawable://" + R.drawable.default_lock_wallpaper, adapter.getItem(0).getUgPath());
        // With endless paging, positions wrap by the size: 7 mod 5 is 2, so position 7 shows the
        // same ad as position 2.
        assertEquals(adapter.getItem(2).getId(), adapter.getItem(7).getId()); // endless paging
        assertEquals(5, ((ViewGroup) lock.findViewById(R.id.screen_viewGroup)).getChildCount());
        assertEquals("default_lock_wallpaper", app.getResources().getResourceEntryName(2130837643));
        controller.newIntent(new Intent().putExtra("exit", true)); // a screen-on during a call
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockServiceForegroundCountdownAndRestart()
    {
        util.setPreventKill(true);
        util.setAdUsing(11, 3600000L, "2020-01-01 00:00:00", "#E53935", "/sdcard/deal.png");
        ServiceController<LockService_> service = Robolectric.buildService(LockService_.class).create();
        service.startCommand(0, 1);
        // With prevent-kill set, the service runs in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // An ad in use makes the service start CountTimeService_ for its countdown.
        assertEquals(CountTimeService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The lock-screen flag is still false from setUp, so destroying the service starts it
        // again.
        service.destroy();
        assertEquals(LockService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        util.setLockScreen(true);
        service = Robolectric.buildService(LockService_.class).create();
        service.destroy();
        // Drains every started service, and none of them may be LockService_ once the flag is
        // true.
        Intent next;
        while((next = shadowOf(app).getNextStartedService()) != null)
            assertFalse(next.getComponent().getClassName().equals(LockService_.class.getName()));
    }

    @Test
    public void swipeUpUnlocks() throws Exception
    {
        LockScreenActivity_ lock = screenOff();
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back is swallowed
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View panel = lock.findViewById(R.id.sliding_up_panel);
        // The drag starts at mid-width, 10 px above the panel's bottom edge.
        int x = panel.getWidth() / 2;
        int bottom = panel.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        // A 60 px drag is too short, so the panel does not unlock yet.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bottom - 60, 0));
        assertFalse(lock.isFinishing());
        // Dragging up to y 10 and letting go completes the swipe, which finishes the activity.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 10, 0));
        assertTrue(lock.isFinishing());
    }

    /**
     * Selects a page without animation, so the pager's current item changes at once. It then
     * clicks the bottom button and returns the activity that was started, or null when none was,
     * as on the default page.
     */
    private Intent press(LockScreenActivity_ lock, int page)
    {
        ((ViewPager) lock.findViewById(R.id.screen_viewPager)).setCurrentItem(page, false);
        lock.findViewById(R.id.tv_bottom_lock_drawer).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bottomButtonActsByPrepare() throws Exception
    {
        LockScreenActivity_ lock = screenOff();
        DrawerLayout drawer = (DrawerLayout) lock.findViewById(R.id.drawer_layout);
        View right = lock.findViewById(R.id.right_drawer);
        press(lock, 0);
        View decor = lock.getWindow().getDecorView();
        for(int frame = 0; frame < 3; frame++) // the drawer slides in as frames are drawn
        {
            // Each round advances the main looper's clock by 400 ms and then draws the whole
            // window once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(drawer.isDrawerOpen(right));
        // Opening the drawer from the default page counts one click.
        assertEquals(1, util.getClickInfo());

        press(lock, 1); // share to moments, then the reward
        ViewPager pager = (ViewPager) lock.findViewById(R.id.screen_viewPager);
        pager.setCurrentItem(2, false); // swiped on before the reply, which clears the shared ad's money only
        await(() -> incomeBroadcast(10));
        // Page 2 holds a different ad, so its 20 is left as it was.
        assertEquals(20, ((LockPagerAdapter) pager.getAdapter()).getItem(2).getMoney());
        assertFalse(StandInServer.plain().contains("/cpa/registration")); // it carries the password
        // Read back from the database, the first stored ad's money is now 0.
        assertEquals(0, DBDaoFactory.getWallpaperDao(app).getAds(MOBILE, "2099-01-01 00:00:00").get(0).getMoney());

        Intent download = press(lock, 2);
        assertEquals(DownloadAppActivity_.class.getName(), download.getComponent().getClassName());
        // The download screen receives the ad's APPModel as a serializable extra.
        assertEquals("http://img.server.example/apk/com.example.travel.apk",
                ((APPModel) download.getSerializableExtra(DownloadAppActivity_.MY_APP_EXTRA)).getDownUrl());
        Intent web = press(lock, 3);
        assertEquals(LockScreenLinkWeb_.class.getName(), web.getComponent().getClassName());
        // Page 3 holds ad 103; the link address carries that id, the user id and a flag of 1.
        assertEquals("http://www.app-server.example:8088/ad?id=103&uid=" + util.getUserId() + "&flag=1",
                web.getStringExtra("ad_link_url"));
        assertEquals(103, web.getIntExtra("ad_link_id", 0));
        // Page 4 goes to SplashActivity_ and closes the lock screen.
        assertEquals(SplashActivity_.class.getName(), press(lock, 4).getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void emptiedPagerHasNoPages()
    {
        // A single blank Wallpaper is enough here. With the infinite loop on, removing every item
        // must leave the count at 0 rather than a looped count.
        LockPagerAdapter adapter = new LockPagerAdapter(app, new ArrayList<>(Collections.singletonList(new Wallpaper())))
                .setInfiniteLoop(true);
        adapter.removeAllItems();
        assertEquals(0, adapter.getCount());
    }
}
