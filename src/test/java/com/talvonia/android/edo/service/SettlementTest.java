/*
 * Tests settling a finished ad period against the local test server. Each test logs in, raises the
 * lock and share counters, starts AdTimeOverService for an ad id, then waits for either a posted
 * EventBus string or a row in the ad_used table. setUp registers the test on the default EventBus
 * and tearDown unregisters it, so onEvent collects every string posted in between. The three cases
 * are: settling online; keeping the record offline and sending it later through
 * SubmitCoinsService; and keeping the record when the request fails.
 */
package com.talvonia.android.edo.service;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.AdUsedDao;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 8: a finished ad period is settled with the server, or kept in ad_used and sent later. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest
{
    private static final String MOBILE = "13800000008";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * With greenrobot EventBus, a plain onEvent method runs on whatever thread posts the event,
     * and that need not be the test thread polling in await. A copy-on-write list lets both
     * threads use it at once.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SharePreferenceUtil util;
    private AdUsedDao adUsed;

    @Before
    public void setUp()
    {
        StandIn.start();
        StandIn.login(context, MOBILE, "secret8");
        util = SharePreferenceUtil.getInstance(context);
        adUsed = DBDaoFactory.getAdUsedDao(context);
        adUsed.deleteAll(); // the database outlives a test (DBHelper is a static singleton)
        // The default EventBus is process-wide, so the unregister in tearDown is needed. Without
        // it, buses in later tests would still deliver to this finished test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this subscriber method by its name onEvent and routes only String events to
     * it.
     */
    public void onEvent(String event)
    {
        events.add(event);
    }

    /**
     * After the two addLockNum calls and one setClickShare, the kept record later shows locknum 2
     * and sharenum 1. startCommand(0, 1) delivers the intent with flags 0 and start id 1.
     */
    private void finishAd(int adid)
    {
        util.addLockNum();
        util.addLockNum();
        util.setClickShare();
        Robolectric.buildService(AdTimeOverService.class, new Intent().putExtra("ad_id", adid)).create()
                .startCommand(0, 1);
    }

    private String uid()
    {
        return util.getUserId();
    }

    @Test
    public void onlineSettles() throws Exception
    {
        finishAd(101);
        // Waits for the service's success event, then checks three things: one settlement on the
        // server, no kept row for the user, and the lock counter back at 0.
        await(() -> events.contains("add_coins_success"));
        assertEquals(1, StandInServer.settled(MOBILE));
        assertFalse(adUsed.isNotEmpty(uid()));
        assertEquals(0, util.getLockNum());
    }

    @Test
    public void offlineKeptThenSubmittedOnline() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The original info is saved first
        // so it can be restored before the submit step.
        shadowOf(cm).setActiveNetworkInfo(null);
        finishAd(102);
        await(() -> adUsed.isNotEmpty(uid()));
        AdUsed kept = adUsed.findByUid(uid()).get(0);
        assertEquals(102, kept.getAdid());
        // The values 2 and 1 come from the two addLockNum calls and the single setClickShare in
        // finishAd.
        assertEquals(2, kept.getLocknum());
        assertEquals(1, kept.getSharenum());
        // The counter is reset even offline, so from now on the counts live only in the kept row.
        assertEquals(0, util.getLockNum());

        shadowOf(cm).setActiveNetworkInfo(online);
        Robolectric.buildService(SubmitCoinsService.class, new Intent()).create().startCommand(0, 1);
        // Waits until SubmitCoinsService has emptied the user's rows, then expects exactly one
        // settlement on the server.
        await(() -> !adUsed.isNotEmpty(uid()));
        assertEquals(1, StandInServer.settled(MOBILE));
    }

    @Test
    public void networkErrorKeepsRecord() throws Exception
    {
        // Appending "/gone" sends the request to a path under the server URL while the network
        // stays up. The failed answer must still leave the record kept.
        util.setServerUrl(util.getServerUrl() + "/gone");
        finishAd(103);
        await(() -> adUsed.isNotEmpty(uid()));
        assertEquals(103, adUsed.findByUid(uid()).get(0).getAdid());
    }
}
