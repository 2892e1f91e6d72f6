/*
 * Drives the home screen's exchange tab under Robolectric: each test builds MainActivity_ through
 * openTab, clicks the exchange tab and idles the main looper, then checks what the tab's web views
 * load and which activities or toasts follow. The first test checks the mall page's URL, how its
 * web view client routes links, downloads and errors, and the page reload after a logout event.
 * The second walks the lottery button through its login and bound-mobile checks into
 * TicketActivity_ and exercises that page's JavaScript interface. PostingWebView, registered
 * through @Config, lets the lottery test read the posted form. setUp empties the user table before
 * each test, and tearDown winds down the controller that openTab stores, so every test must call
 * openTab.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.CreditActivity;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.activity.TicketActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.TicketInterface;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** The exchange tab of the home screen: the points mall and the lottery entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExchangeTabTest.PostingWebView.class)
public class ExchangeTabTest {

    /** Robolectric's WebView keeps no posted page: this one records it as loaded, with its form. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Body of the last postUrl call, decoded with the platform default charset; it stays null
         * until a post happens.
         */
        String form;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Recording the URL through loadUrl makes getLastLoadedUrl report the posted page
            // exactly as it would for a plain load.
            loadUrl(url);
            form = new String(data);
        }
    }

    private static final String MOBILE = "13800000014";
    private Context context;
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        DBDaoFactory.getUserDao(context).deleteAll(); // the db outlives a test
    }

    @After
    public void tearDown() {
        // Relies on openTab having assigned home; ending the activity's lifecycle here keeps one
        // test's activity from running into the next.
        home.pause().stop().destroy();
    }

    private MainActivity_ openTab() {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        home.get().findViewById(R.id.home_tab_exchange).performClick();
        // Runs whatever the click queued on the main looper, so the tab's state is settled before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    @Test
    public void mallLogsInAndFollowsTheMallsLinks() throws Exception {
        StandIn.login(context, MOBILE, "secret1");
        MainActivity_ main = openTab();
        WebView web = (WebView) main.findViewById(R.id.store_webview);
        String mall = "http://mall.server.example/?mobile=" + MOBILE;
        // The mall URL carries the logged-in mobile as a query parameter; await polls because the
        // page may be loaded after the tab opens.
        await(() -> mall.equals(shadowOf(web).getLastLoadedUrl()));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link carrying the dbnewopen marker starts CreditActivity instead of loading in place,
        // and the url extra has that marker replaced by none, as the next assertion shows.
        client.shouldOverrideUrlLoading(web, "http://mall.server.example/item?dbnewopen");
        Intent credit = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), credit.getComponent().getClassName());
        assertEquals("http://mall.server.example/item?none", credit.getStringExtra("url"));
        // An .apk link and a download reported to the listener both leave the web view as a view
        // intent whose data is the link itself.
        client.shouldOverrideUrlLoading(web, "http://dl.example/a.apk");
        assertEquals("http://dl.example/a.apk", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/b.zip", "", "", "", 1);
        assertEquals("http://dl.example/b.zip", shadowOf(main).getNextStartedActivity().getDataString());
        // Error code -2 reported for the mall URL swaps in the bundled error page from the assets.
        client.onReceivedError(web, -2, "", mall);
        assertEquals("file:///android_asset/web_error.html", shadowOf(web).getLastLoadedUrl());

        // Posting this string on the default EventBus makes the tab load the mall page again,
        // which the await confirms when its URL comes back.
        EventBus.getDefault().post("has_exit_login");
        await(() -> mall.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void lotteryNeedsLoginAndBoundMobileThenUpdatesCoins() throws Exception {
        MainActivity_ main = openTab();
        // The lottery button sits on the second page; the drawer is closed first so that finding
        // it open afterwards can only come from the lottery click.
        main.findViewById(R.id.tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer_layout);
        drawer.closeDrawers();
        main.findViewById(R.id.ibtn_more_caipiao).performClick();
        // With no user logged in, the click shows the login-first toast and opens the navigation
        // drawer.
        awaitToast("请先注册或登录~");
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.navigation_drawer)));

        StandIn.login(context, MOBILE, "secret1");
        // The event lets the tab see the new login; the next click then stops at the bound-mobile
        // check.
        EventBus.getDefault().post("login_success");
        main.findViewById(R.id.ibtn_more_caipiao).performClick();
        awaitToast("为保证安全，请您先绑定手机~");

        // Marking the mobile as validated clears the last check, so this click opens
        // TicketActivity_.
        SharePreferenceUtil.getInstance(context).setValidate();
        main.findViewById(R.id.ibtn_more_caipiao).performClick();
        TicketActivity_ ticket = open(main, TicketActivity_.class);
        WebView web = (WebView) ticket.findViewById(R.id.base_webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The ticket page is posted, not loaded, so only PostingWebView's form shows what was
        // sent: the client id first, then the user's uid as openId ahead of a timestamp.
        assertEquals("https://passport.24cp.com/pass-info/oauth2/3rdPartAuth.shtml", shadowOf(web).getLastLoadedUrl());
        String form = ((PostingWebView) Shadow.extract(web)).form;
        assertTrue(form, form.startsWith("client_id=YOUR_CLIENT_ID&")
                && form.contains("&openId=" + User.getUid(context) + "&timestamp="));

        TicketInterface record = (TicketInterface) shadowOf(web).getJavascriptInterface("UpdateRecord");
        // updateCoins acts only after a page start on the lottery page: after another host the
        // wealth stays 0, after the lottery page a call with 88 leaves the wealth at -88.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
        record.updateCoins(88); // another site's page sets no coins
        assertEquals(0, DBDaoFactory.getUserDao(context).findUserInfo(MOBILE).getWealth());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://openwap.24cp.com/?act=openreach_crazylock", null);
        record.updateCoins(88);
        assertEquals(-88, DBDaoFactory.getUserDao(context).findUserInfo(MOBILE).getWealth());
        // Calling finish through the interface closes the ticket activity.
        record.finish();
        assertTrue(ticket.isFinishing());
    }
}
