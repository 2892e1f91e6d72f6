/*
 * Opens LockScreenLinkWeb_ for a link ad and drives its WebView callbacks by hand. The progress
 * callback injects the ad's JS, the page-finished callback sends the open report, and the reply
 * credits coins and posts an EventBus event that this test collects. Back then loads goback() in
 * the page instead of leaving, and the refresh menu reloads the ad's address.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.incomeBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 5: the link ad's page, its injected JS, the open reported once with the coins credited, back to goback(). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenLinkWebTest
{
    private static final String MOBILE = "13800000005";
    private static final String URL = "http://lockads.example/ad?fk_urlopt=1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so adding from an event's thread and reading here in the test need no
     * locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * EventBus of this version finds subscriber methods by the name onEvent; this one receives
     * every String posted while the test is registered.
     */
    public void onEvent(String event)
    {
        events.add(event);
    }

    @After
    public void tearDown()
    {
        // Unregistering here rather than at the end of the test also runs when an assertion fails,
        // so this instance receives no events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pageReportsOpenAndCreditsCoins() throws Exception
    {
        StandIn.start();
        StandIn.login(app, MOBILE, "secret5");
        EventBus.getDefault().register(this);
        // This is the balance before the visit; the report must raise it by exactly 20.
        int wealth = DBDaoFactory.getUserDao(app).findUserInfo(MOBILE).getWealth();
        Intent intent = LockScreenLinkWeb_.intent(app).myAdid(102).myUrl(URL).myJs("var ad=1;").get();
        LockScreenLinkWeb_ web = Robolectric.buildActivity(LockScreenLinkWeb_.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.base_webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(URL, shadow.getLastLoadedUrl());

        List<String> loaded = new ArrayList<>();
        WebView page = new WebView(web)
        {
            @Override
            public void loadUrl(String url)
            {
                loaded.add(url);
                super.loadUrl(url);
            }
        };
        page.loadUrl(URL);
        // loaded[0] is the address passed on the line above, so the progress callback's injection
        // is loaded[1]. It begins with the ad's own JS followed by a separating semicolon.
        shadow.getWebChromeClient().onProgressChanged(page, 50); // the ad's JS and appjs.txt go in
        assertTrue(loaded.get(1).startsWith("javascript:var ad=1;;if(typeof window.goback"));

        shadow.getWebViewClient().onPageFinished(view, URL);
        shadow.getWebViewClient().onPageFinished(view, URL); // another frame before the reply sends nothing
        List<String> drained = new ArrayList<>();
        // Tasks added serially run one at a time and in order, so this empty task's callback fires
        // only after whatever onPageFinished queued has finished. The await below therefore waits
        // for the reply without a fixed sleep.
        TaskQueue.getDefault().addSerially(() -> "", new SimpleTaskCallback<String>()
        {
            @Override
            public void onTaskSuccess(String result, Bundle extras)
            {
                drained.add(result);
            }
        }, this); // runs behind whatever the page sent
        await(() -> !drained.isEmpty());
        // Only one coin change is seen despite two finished frames, because the open is reported
        // once.
        assertEquals(1, Collections.frequency(events, "coins_has_changed"));
        assertEquals(wealth + 20, DBDaoFactory.getUserDao(app).findUserInfo(MOBILE).getWealth());
        assertFalse(StandInServer.plain().contains("/cpa/registration")); // it carries the password
        assertTrue(incomeBroadcast(20));

        view.loadUrl(URL);
        // Back on a loaded page is handed to the page's goback() instead of closing the activity.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:goback()", shadow.getLastLoadedUrl());
        shadowOf(web).clickMenuItem(R.id.menu_refresh);
        assertEquals(URL, shadow.getLastLoadedUrl());
    }
}
