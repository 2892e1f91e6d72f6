/*
 * Drives the discover tab of the home screen against the StandIn server, whose six articles (lid 6
 * down to 1) come in pages of three. openTab builds the home screen and switches to the tab, and
 * pullUp scrolls to the list's end before refreshing, which loads the next page. Counts add 2 for
 * the list's header and footer rows. The first test pages through, restarts on events and
 * pull-downs, and opens an article. The second points the server URL at a failing path and checks
 * the error view and reload button.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.DiscoverWebActivity;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.model.User;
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

/** The discover tab of the home screen: pages of 3 articles from the stand-in (lid 6..1). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private Context context;
    /**
     * Built by openTab in every test and destroyed in tearDown.
     */
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.login(context, "13800000012", "secret1");
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    private PullToRefreshListView openTab() {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        home.get().findViewById(R.id.home_tab_discover).performClick();
        // Idling the main looper lets the tab switch finish before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PullToRefreshListView) home.get().findViewById(R.id.lv_discover);
    }

    /** Scrolls to the list's end, where a refresh is a pull-up. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // At most 20 screen-height scrolls, so the loop ends even if the list never reports its
        // end.
        for (int i = 0; i < 20 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
        }
        ptr.setRefreshing();
    }

    @Test
    public void listPagesByLidAndOpensTheArticleWithTheUid() throws Exception {
        PullToRefreshListView ptr = openTab();
        ListView list = ptr.getRefreshableView();
        // header and footer rows of the pull-to-refresh list come on top of the items
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
        pullUp(ptr);
        // The second page brings 6 articles; a third pull finds no more and the count stays at 6.
        await(() -> list.getAdapter().getCount() == 6 + 2);
        pullUp(ptr);
        await(() -> !ptr.isRefreshing());
        assertEquals(6 + 2, list.getAdapter().getCount());
        // The list must start over with the first page of 3 after this event.
        EventBus.getDefault().post("change_user_info"); // a second later the list starts again
        await(() -> list.getAdapter().getCount() == 3 + 2);
        pullUp(ptr);
        await(() -> list.getAdapter().getCount() == 6 + 2);
        // at the top a refresh is a pull-down: the list starts again from the first page
        for (int i = 0; i < 20 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight());
        }
        ptr.setRefreshing();
        await(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 3 + 2);

        // Position 2 is the second article after the header row, lid 5, so the page is opened with
        // id=5.
        list.performItemClick(null, 2, 2);
        DiscoverWebActivity web = open(home.get(), DiscoverWebActivity.class);
        // The article URL carries the article id, the user's uid and flag=1.
        assertEquals("http://www.app-server.example:8088/disc?id=5&uid=" + User.getUid(context) + "&flag=1",
                shadowOf((WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndReloads() throws Exception {
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);
        String serUrl = prefs.getServerUrl();
        // Appending /gone to the server URL makes the tab's requests fail.
        prefs.setServerUrl(serUrl + "/gone");
        PullToRefreshListView ptr = openTab();
        View noData = home.get().findViewById(R.id.noDataContainer);
        await(() -> noData.getVisibility() == View.VISIBLE);
        // The URL is restored and login_success posted before the reload button is pressed.
        prefs.setServerUrl(serUrl);
        EventBus.getDefault().post("login_success");
        home.get().findViewById(R.id.btn_reload).performClick();
        // The reload fills the first page of 3.
        await(() -> ptr.getRefreshableView().getAdapter().getCount() == 3 + 2);

        // a pull-down that fails shows the error in place of the list it emptied
        pullUp(ptr);
        await(() -> ptr.getRefreshableView().getAdapter().getCount() == 6 + 2);
        ListView list = ptr.getRefreshableView();
        for (int i = 0; i < 20 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight());
        }
        // The URL is broken again before a pull-down from the top, so the refresh fails.
        prefs.setServerUrl(serUrl + "/gone");
        EventBus.getDefault().post("login_success");
        ptr.setRefreshing();
        await(() -> !ptr.isRefreshing());
        // After the failed pull-down the error view must be visible in place of the list it
        // emptied.
        assertEquals(View.VISIBLE, noData.getVisibility());
    }
}
