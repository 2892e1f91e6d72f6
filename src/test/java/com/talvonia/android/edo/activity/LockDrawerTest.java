/*
 * Checks the lock screen's drawer end to end. An ad is saved to the wallpaper table and marked in
 * use in SharePreferenceUtil, then LockScreenActivity_ is built and its drawer fields, buttons,
 * countdown and weather are read back. A second ad then takes the first one's place through the
 * countdown's finish event, which shows that the drawer reloads from the stored ad in use.
 */
package com.talvonia.android.edo.activity;

import de.greenrobot.event.EventBus;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 4: the lock drawer shows the ad in use with its buttons, the live countdown, the last message, the weather. */
@RunWith(RobolectricTestRunner.class)
public class LockDrawerTest
{
    /**
     * Each test class shown uses its own mobile number, so the rows it writes to the database,
     * which outlives a test, stay apart from those of the other classes.
     */
    private static final String MOBILE = "13800000004";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerShowsAdInUseCountdownMessageAndWeather() throws Exception
    {
        StandIn.start();
        StandIn.login(app, MOBILE, "secret4");
        Wallpaper deal = Wallpaper.parseJsonArray("[{\"id\":11,\"phone\":\"" + MOBILE + "\",\"path\":\"/sdcard/d.png\","
                + "\"adBrand\":\"面包\",\"adDetail\":\"新鲜出炉\",\"telephone\":\"4000000000\",\"autoLink\":\"http://shop.example/\","
                + "\"useTime\":1,\"flag\":0,\"prepare\":1}]").get(0);
        // Removing ad 11 first keeps a row left by an earlier run from standing in the way of the
        // fresh save.
        DBDaoFactory.getWallpaperDao(app).deleteUsed(MOBILE, 11);
        DBDaoFactory.getWallpaperDao(app).save(deal);
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(app);
        // 3600000 ms is one hour, which is why the countdown checked below reads 00:59:5x after
        // 2.5 s.
        util.setAdUsing(11, 3600000L, "2020-01-01 00:00:00", "#FDD835", "/sdcard/d.png");
        util.setLastMsg("新消息");

        ActivityController<LockScreenActivity_> controller =
                Robolectric.buildActivity(LockScreenActivity_.class, new Intent()).setup();
        LockScreenActivity_ lock = controller.get();
        // The drawer fills in asynchronously, so the brand is polled first; once it shows, the
        // other fields are read without waiting.
        await(() -> "面包".equals(text(lock, R.id.tv_lock_ad_brand)));
        assertEquals("新鲜出炉", text(lock, R.id.tv_lock_ad_detail));
        assertEquals("新消息", text(lock, R.id.tv_screen_drawer_msg));
        // This ad has a telephone number, so the call button shows; the second ad has none, and
        // there the button is gone.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ibtn_lock_call).getVisibility());

        lock.findViewById(R.id.ibtn_lock_buy_or_look).performClick();
        // The started browser is recorded on the application's shadow, and its extras carry the
        // ad's autoLink; the click counter in SharePreferenceUtil reads 1 after this single click.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomBrowserActivity_.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getExtras().toString().contains("http://shop.example/"));
        assertEquals(1, util.getClickUrl());

        // Starting CountTimeService_ runs the countdown. Idling the main looper for 2500 ms
        // advances it 2.5 s, so about 00:59:57 remains.
        Robolectric.buildService(CountTimeService_.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(text(lock, R.id.tv_shouyi_time), text(lock, R.id.tv_shouyi_time).startsWith("00:59:5"));

        // The weather comes back from a request, so the test waits for the last day's field; the
        // cached weather in SharePreferenceUtil is kept as a JSON array.
        await(() -> !text(lock, R.id.tv_weather_after_tomorrow).isEmpty());
        assertTrue(text(lock, R.id.tv_weather_today).contains("℃/"));
        assertTrue(util.getWeather().startsWith("["));

        // the countdown's end reloads the drawer: an ad with no number has no call button
        Wallpaper quiet = Wallpaper.parseJsonArray("[{\"id\":12,\"phone\":\"" + MOBILE + "\",\"path\":\"/sdcard/e.png\","
                + "\"adBrand\":\"牛奶\",\"useTime\":1,\"flag\":0,\"prepare\":1}]").get(0);
        DBDaoFactory.getWallpaperDao(app).deleteUsed(MOBILE, 12);
        DBDaoFactory.getWallpaperDao(app).save(quiet);
        util.setAdUsing(12, 3600000L, "2020-01-01 00:00:00", "#FDD835", "/sdcard/e.png");
        // Posting the finish event makes the drawer reload the ad in use, which is now ad 12.
        EventBus.getDefault().post("count_time_finish");
        await(() -> "牛奶".equals(text(lock, R.id.tv_lock_ad_brand)));
        assertEquals(View.GONE, lock.findViewById(R.id.ibtn_lock_call).getVisibility());
        controller.pause().stop().destroy(); // its EventBus subscriptions must not outlive the test
    }
}
