/*
 * Drives CountTimeService_ with a Robolectric service controller and the main looper's fake clock.
 * Preferences hold the selected ad and its time left. A listener registered through the service's
 * static addListens collects every tick and the finish. The first test walks a three-second
 * countdown to its end and checks the cleared preferences, the closed wallpaper record and the end
 * broadcast. The second checks that with time left but no ad selected, the service stops itself on
 * create and is not started again by destroy.
 */
package com.talvonia.android.edo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talvonia.android.edo.AppContext;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 6: one-second ticks of the time left, saved and told to the listeners; at the end the ad's period closes. */
@RunWith(RobolectricTestRunner.class)
public class CountTimeServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write so ticks may be added from the service while the test reads them.
     */
    private final List<Long> ticks = new CopyOnWriteArrayList<>();
    private boolean finished;
    /**
     * Registered through the static addListens, so it must be removed at the end or it keeps
     * hearing later services.
     */
    private final AppContext.CountTime listener = new AppContext.CountTime()
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            ticks.add(millisUntilFinished);
        }

        @Override
        public void onFinish()
        {
            finished = true;
        }
    };

    @Test
    public void countdownToBroadcast()
    {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(app);
        Wallpaper deal = Wallpaper.parseJsonArray("[{\"id\":11,\"path\":\"/sdcard/d.png\",\"useTime\":1,\"flag\":0}]").get(0);
        // Clears an earlier run's use record of ad 11, so the saved deal is the one found.
        DBDaoFactory.getWallpaperDao(app).deleteUsed("", 11);
        DBDaoFactory.getWallpaperDao(app).save(deal);
        // Selects ad 11 with 3000 ms left.
        util.setAdUsing(11, 3000L, "2020-01-01 00:00:00", "#FDD835", "/sdcard/d.png");
        CountTimeService.addListens(listener);
        // startCommand after create begins the once-a-second countdown on the main looper.
        Robolectric.buildService(CountTimeService_.class).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ticks.size() >= 1);
        // Each tick is saved as the time left, so the stored value equals the last tick heard.
        assertEquals(ticks.get(ticks.size() - 1).longValue(), util.getUseTime());
        assertTrue(util.getUseTime() < 3000L);

        // Three more seconds run past the 3000 ms, so the count must have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(finished);
        assertEquals(0, util.getUseTime());
        // At the end the selection is set to -2, the time to 0, and ad 11 no longer counts as in
        // use.
        assertEquals(-2, util.getSelImgId());
        assertNull(DBDaoFactory.getWallpaperDao(app).findUseNow("", 11));
        // The end broadcast carries the id of the ad whose period closed, here 11.
        Intent end = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.talvonia.action.COUNTTIME_BROADCAST".equals(i.getAction())).findFirst().get();
        assertEquals(11, end.getIntExtra("adid", 0));
        CountTimeService.removeListens(listener);
    }

    @Test
    public void noSelectedAdStopsWithoutARestart()
    {
        // 3000 ms left with no ad selected: create must stop the service at once.
        SharePreferenceUtil.getInstance(app).setUseTime(3000L); // time is left, but no ad is selected
        ServiceController<CountTimeService_> service = Robolectric.buildService(CountTimeService_.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Cleared so that only a start made by destroy would show up in the check below.
        shadowOf(app).clearStartedServices();
        service.destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
