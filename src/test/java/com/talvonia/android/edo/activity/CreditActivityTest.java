/*
 * Robolectric tests of CreditActivity, which shows mall pages in a WebView. Each test builds the
 * screen with or without a url extra. It then passes URLs straight to the screen's WebViewClient
 * as if the page navigated, and reads the loaded URL, result codes, finishing state, started
 * activities and EventBus posts. Pages are stacked by hand: the started intent builds the next
 * page, and its result intent goes back through receiveResult, since Robolectric delivers neither
 * by itself.
 */
package com.talvonia.android.edo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvonia.android.edo.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The points-mall pages: the url extra, the mall's URL markers and the result codes between stacked pages. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

    private static final String MALL = "http://mall.server.example/";

    /**
     * Returns the controller, not the activity, so a test can later drive pause and resume; setup
     * runs create, start and resume.
     */
    private static ActivityController<CreditActivity> page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditActivity.class);
        return Robolectric.buildActivity(CreditActivity.class, url == null ? intent : intent.putExtra("url", url)).setup();
    }

    private static CreditActivity open(String url) {
        return page(url).get();
    }

    private static WebView web(CreditActivity page) {
        // Reads the private field mWebView by reflection, so renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(page, "mWebView");
    }

    private static boolean follow(CreditActivity page, String url) {
        WebView view = web(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The return value is not checked by the tests; only the page's reaction counts.
        return client.shouldOverrideUrlLoading(view, url);
    }

    public void onEvent(String event) {
        events.append(event);
    }

    /**
     * A StringBuilder, so several posts would show up joined and fail the exact comparison.
     */
    private final StringBuilder events = new StringBuilder();

    @Test(expected = RuntimeException.class)
    public void theUrlExtraIsRequired() {
        // Without the url extra, creating the page must throw.
        open(null);
    }

    @Test
    public void urlMarkersOpenReturnAndRefreshPages() {
        CreditActivity root = open(MALL + "index");
        assertEquals(MALL + "index", shadowOf(web(root)).getLastLoadedUrl());
        follow(root, MALL + "goods");
        assertEquals(MALL + "goods", shadowOf(web(root)).getLastLoadedUrl());
        shadowOf(root).clickMenuItem(R.id.menu_refresh);
        // Refresh reloads the start URL from the extra, not the page followed last.
        assertEquals(MALL + "index", shadowOf(web(root)).getLastLoadedUrl());

        // dbnewopen: the same screen again, for result 100, with the marker made harmless
        follow(root, MALL + "item?dbnewopen");
        ShadowActivity.IntentForResult next = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(100, next.requestCode);
        assertEquals(MALL + "item?none", next.intent.getStringExtra("url"));
        // Built from the intent the root started, as the system would open it.
        CreditActivity item = Robolectric.buildActivity(CreditActivity.class, next.intent).setup().get();

        // dbbackrefresh: back with result 100 and the page the one below must load
        follow(item, MALL + "order?dbbackrefresh");
        assertTrue(item.isFinishing());
        assertEquals(100, shadowOf(item).getResultCode());
        // Hands the item's result intent to the root as the system would; the root then loads the
        // URL it carries.
        shadowOf(root).receiveResult(next.intent, 100, shadowOf(item).getResultIntent());
        assertEquals(MALL + "order?none", shadowOf(web(root)).getLastLoadedUrl());

        // dbbackroot: every mall page closes and the wallet is told
        CreditActivity top = open(MALL + "top");
        EventBus.getDefault().register(this);
        follow(top, MALL + "x?dbbackroot");
        EventBus.getDefault().unregister(this);
        // root was opened well before top, so this marker closes mall pages beyond the one that
        // saw it.
        assertTrue(root.isFinishing() && top.isFinishing());
        assertEquals("duiba_has_changed", events.toString());

        // dbbackrootrefresh: the same, and the next page resumed loads its own URL again (once)
        ActivityController<CreditActivity> mall = page(MALL + "m");
        follow(mall.get(), MALL + "n");
        follow(open(MALL + "top"), MALL + "x?dbbackrootrefresh");
        assertTrue(mall.get().isFinishing());
        mall.pause().resume();
        // The first resume after the marker reloads the page's start URL "m", although it last
        // showed "n".
        assertEquals(MALL + "m", shadowOf(web(mall.get())).getLastLoadedUrl());
        follow(mall.get(), MALL + "n");
        mall.pause().resume();
        // After it navigates again, a second resume keeps "n", so the reload happens once only.
        assertEquals(MALL + "n", shadowOf(web(mall.get())).getLastLoadedUrl());

        CreditActivity plain = open(MALL);
        follow(plain, MALL + "y?dbback");
        assertTrue(plain.isFinishing());

        CreditActivity apk = open(MALL);
        follow(apk, "http://dl.example/app.apk");
        // An .apk link is handed to an ACTION_VIEW activity and the mall page closes.
        assertEquals(Intent.ACTION_VIEW, shadowOf(apk).getNextStartedActivity().getAction());
        assertTrue(apk.isFinishing());

        CreditActivity back = open(MALL);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key finishes the page with result 99.
        assertEquals(99, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        // A page opened after all the closing ones does not start out finishing.
        assertFalse(open(MALL).isFinishing());
    }
}
