/*
 * Exercises the extra-gain tab of the home screen against the StandIn server with a logged-in
 * account. The test opens the tab and waits for the task list. It checks that tapping a task only
 * shows a toast until the phone is marked validated, and that the tap then opens TaskWebActivity_
 * on the task's URL. It then feeds JSON calls straight into the page's InjectedChromeClient, as
 * page script would, to check that coin and task-state calls reach the stored user and the list
 * row.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.activity.TaskWebActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.Task;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tasks of the extra-gain tab, and the task page's FKAPP bridge. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /**
     * Account used both to log in and to read the stored user's wealth back from the user DAO.
     */
    private static final String MOBILE = "13800000034";
    private Context context;
    /**
     * Built inside the test, after setUp has logged in, and paused, stopped and destroyed in
     * tearDown.
     */
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.login(context, MOBILE, "secret1");
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    @Test
    public void tapNeedsABoundPhoneThenThePageChangesCoinsAndTheRow() throws Exception {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        home.get().findViewById(R.id.home_tab_extra_gain).performClick();
        // The list only exists once the tab's fragment has been shown, so the test polls for it
        // before casting.
        await(() -> home.get().findViewById(R.id.lv_task) != null);
        ListView list = ((PullToRefreshListView) home.get().findViewById(R.id.lv_task)).getRefreshableView();
        // the pull-to-refresh header and footer come on top of the 3 tasks
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
        // The task list request must not appear among what StandInServer.passwordInUrl() records.
        assertFalse(StandInServer.passwordInUrl().contains("/api/task/gettasklist.ashx"));

        // Position 1 is the first task, because position 0 is the pull-to-refresh header. Without
        // a validated phone this tap only raises the toast checked next.
        list.performItemClick(null, 1, 1);
        awaitToast("为保证安全，请您先绑定手机~");

        // Marks the phone as validated, so the same tap now starts the task page instead of
        // warning.
        SharePreferenceUtil.getInstance(context).setValidate();
        list.performItemClick(null, 1, 1);
        TaskWebActivity_ page = open(home.get(), TaskWebActivity_.class);
        WebView web = (WebView) page.findViewById(R.id.base_webview);
        // The page loads the first task's address with the task id 1 and the logged-in user's uid
        // appended.
        assertEquals("http://www.app-server.example:8088/task?id=1&uid=" + User.getUid(context),
                shadowOf(web).getLastLoadedUrl());

        // the page's calls through window.FKAPP
        InjectedChromeClient bridge = (InjectedChromeClient) shadowOf(web).getWebChromeClient();
        // Wealth is read before the call so the check is relative: a stored 40 must read 50 after
        // addCoins 10.
        int wealth = DBDaoFactory.getUserDao(context).findUserInfo(MOBILE).getWealth();
        // dispatch takes the same JSON the page's script sends: a method name and its argument
        // array.
        bridge.dispatch(web, "{\"method\":\"addCoins\",\"args\":[10]}");
        assertEquals(wealth + 10, DBDaoFactory.getUserDao(context).findUserInfo(MOBILE).getWealth());
        // The args are the new state id and its display text. Both must land on the row object
        // already held by the list's adapter at position 1.
        bridge.dispatch(web, "{\"method\":\"taskStateChanged\",\"args\":[2,\"已完成\"]}");
        Task row = (Task) list.getAdapter().getItem(1);
        assertEquals(2, row.getStateID());
        assertEquals("已完成", row.getState());
    }
}
