/*
 * Starts LoadAdsService once for a logged-in user and waits for the load_ad_complete event it
 * posts on EventBus. Before the run, the ad ids used here are deleted and a withdrawn ad 999 is
 * stored for the user. Afterwards the test checks that the stored ids are exactly the four new
 * ones, that each of today's ads points to a non-empty downloaded file, that canGetAd is off and
 * that the ads request is not among StandInServer.plain().
 */
package com.talvonia.android.edo.service;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.DateUtil;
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

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 9: cpa/getads drops the ads the server lists, downloads the new ones and stores them for the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadAdsServiceTest
{
    private static final String MOBILE = "13800000009";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the service posts its completion event from outside the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp()
    {
        StandIn.start();
        StandIn.login(context, MOBILE, "secret9");
        // Subscribing before the service starts keeps the completion event from being missed;
        // tearDown unsubscribes.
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

    @Test
    public void fetchDeletesListedAndStoresNew() throws Exception
    {
        WallpaperDao dao = DBDaoFactory.getWallpaperDao(context);
        for(int id : new int[]{101, 102, 103, 104, 999}) // the database outlives a test (DBHelper is a static singleton)
            dao.deleteAds(MOBILE, id);
        // Ad 999, stored with flag -1, must be gone after the fetch, leaving only the new ids.
        Wallpaper withdrawn = new Wallpaper();
        withdrawn.setId(999);
        withdrawn.setPhone(MOBILE);
        withdrawn.setFlag(-1);
        dao.saveAds(Collections.singletonList(withdrawn));

        // An empty intent is enough to start the fetch.
        Robolectric.buildService(LoadAdsService.class, new Intent()).create().startCommand(0, 1);
        await(() -> events.contains("load_ad_complete"));

        // Ids are joined with a trailing comma after each, 101 through 104 here.
        assertEquals("101,102,103,104,", dao.getAdsIds(MOBILE));
        // Today's ads are the four downloaded ones, and every path must name a file with content.
        List<Wallpaper> ads = dao.getAds(MOBILE, DateUtil.ParseDateToString(new Date()));
        assertEquals(4, ads.size());
        for(Wallpaper ad : ads)
            assertTrue(ad.getPath(), new File(ad.getPath()).length() > 0);
        // After a fetch the preference no longer allows another ad load.
        assertFalse(SharePreferenceUtil.getInstance(context).canGetAd());
        assertFalse(StandInServer.plain().contains("/cpa/getads")); // it carries the password
    }
}
