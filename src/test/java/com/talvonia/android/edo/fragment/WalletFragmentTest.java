/*
 * Covers the wallet tab of the home screen and the goods, ranking and income screens it opens.
 * setUp empties the user table, logs in, adds 500 coins, turns sound on and only then builds
 * MainActivity_, so every test starts from a wallet that counts up to 500. The CoinsPool shadow
 * stands in for SoundPool and keeps the instance that loaded the coin sound, so a test can fire
 * its load callback and see whether the sound played. Refreshes are driven by posting string
 * events on the default EventBus. signInWithApp gives a user income through the StandIn server's
 * CPA registration.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.find;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.CommonWebActivity;
import com.talvonia.android.edo.activity.FeedbackActivity;
import com.talvonia.android.edo.activity.InComeDetailActivity_;
import com.talvonia.android.edo.activity.InComeDetailWeb;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.activity.MyCornucopiaActivity_;
import com.talvonia.android.edo.activity.RichListActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.UserDao;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.util.MD5Util;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.HashMap;

/** The wallet tab of the home screen and the screens it opens, logged in as 13800000011 on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletFragmentTest.CoinsPool.class)
public class WalletFragmentTest {

    /** Keeps the SoundPool that loaded the coin sound. */
    @Implements(SoundPool.class)
    public static class CoinsPool extends ShadowSoundPool {
        /**
         * Static because the shadow instance is created inside the app and is otherwise out of the
         * test's reach. setUp resets it so a pool from an earlier test is never seen.
         */
        static CoinsPool coins;

        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Only the coin sound is captured; loads of other resources leave the field as it was.
            if (resId == R.raw.coins) {
                coins = this;
            }
            // Delegating keeps ShadowSoundPool's bookkeeping, which notifyResourceLoaded and
            // wasResourcePlayed rely on.
            return super.load(context, resId, priority);
        }
    }

    private static final String MOBILE = "13800000011";
    private Context context;
    private UserDao dao;
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        CoinsPool.coins = null;
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        dao = DBDaoFactory.getUserDao(context);
        dao.deleteAll(); // the db outlives a test
        StandIn.login(context, MOBILE, "secret1");
        // With the fresh login's stored wealth, these 500 coins make the wallet's displayed total
        // read exactly 500.
        dao.addCoins(MOBILE, 500);
        // Sound must be on for the wallet to play the coin sound that
        // walletCountsUpAndRefreshesOnEvents checks.
        SharePreferenceUtil.getInstance(context).setVoice(true);
        // Built last, so the fragment reads the prepared database and preferences when it first
        // loads.
        home = Robolectric.buildActivity(MainActivity_.class).setup();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    /** The user signs in with the stand-in's CPA app 1 (20 coins of extra income); the wallet then fetches the user. */
    private void signInWithApp(String mobile) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // The password goes out as its MD5 hash, not in plain text.
        params.put("pwd", MD5Util.MD5("secret1"));
        // Selects CPA app 1, the one that credits the 20 coins of extra income.
        params.put("id", 1);
        AppClient.post("http://api.example/cpa/registration", params);
        // This event makes the wallet fetch the user again, which pulls in the new income.
        EventBus.getDefault().post("duiba_has_changed");
    }

    @Test
    public void aNewAmountCountsToItsEndBehindAnEndedOne() throws Exception {
        // Both the total and the app message must be in place before initData is called by hand,
        // or the fragment's own load could overwrite it.
        await(() -> text(R.id.all_money).equals("500") && text(R.id.app_message).contains("金币"));
        WalletFragment wallet = find(home.get(), WalletFragment.class);
        // Two separate objects are read and changed only in memory; initData receives them
        // directly.
        UserInfo ended = dao.findUserInfo(MOBILE);
        ended.setWealth(1);
        UserInfo next = dao.findUserInfo(MOBILE);
        next.setWealth(600);
        // The main looper is driven step by step, so the order of the count's ticks relative to
        // the second initData is fixed.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        wallet.initData(ended);
        main.runOneTask(); // it starts: its first tick ends it and queues the finish
        wallet.initData(next); // behind that tick
        // Five seconds lets both counts run out. The total must end on 600, from the later call,
        // and not on 1, from the ended count's finish.
        main.idleFor(Duration.ofSeconds(5));
        assertEquals("600", text(R.id.all_money));
    }

    @Test
    public void walletCountsUpAndRefreshesOnEvents() throws Exception {
        await(() -> text(R.id.all_money).equals("500"));
        // The StandIn server's goods list for this user has three entries.
        assertEquals("3", text(R.id.my_cornucopia_num));
        assertEquals(String.valueOf(dao.findUserInfo(MOBILE).getRanking()), text(R.id.rich_list));
        await(() -> text(R.id.app_message).contains("金币"));
        // Firing the load-complete callback is what lets the wallet play the coin sound it asked
        // for.
        CoinsPool.coins.notifyResourceLoaded(R.raw.coins, true);
        assertTrue(CoinsPool.coins.wasResourcePlayed(R.raw.coins));

        // Starting from 500, this leaves 500 − 423 = 77, which the coins_has_changed refresh must
        // show.
        dao.updateWealth(MOBILE, 423); // spent
        EventBus.getDefault().post("coins_has_changed");
        await(() -> text(R.id.all_money).equals("77"));
        // the mall changed the coins: login.ashx gives the server's user, saved to the db and shown
        EventBus.getDefault().post("duiba_has_changed");
        // This refresh takes the server's user, whose wealth is 0. It overwrites the local 77 in
        // both the view and the database.
        await(() -> text(R.id.all_money).equals("0"));
        assertEquals(0, dao.findUserInfo(MOBILE).getWealth());

        home.get().findViewById(R.id.app_msg_push).performClick();
        Intent web = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app-server.example:8088/webusermsg/getusermsg?uid=" + User.getUid(context),
                web.getStringExtra("common_url"));
        // Opening the messages must also hide the new-message marker.
        assertEquals(View.GONE, home.get().findViewById(R.id.new_app_msg_push_img).getVisibility());
        // On logout the goods count is cleared to 0.
        EventBus.getDefault().post("user_exit_login");
        await(() -> text(R.id.my_cornucopia_num).equals("0"));
    }

    @Test
    public void myGoodsListConfirmReceiptAndErrorState() throws Exception {
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);
        String serUrl = prefs.getServerUrl();
        // Appending a path makes the goods request fail, so the screen shows its no-data
        // container.
        prefs.setServerUrl(serUrl + "/gone");
        home.get().findViewById(R.id.my_cornucopia_layout).performClick();
        MyCornucopiaActivity_ goods = open(home.get(), MyCornucopiaActivity_.class);
        View noData = goods.findViewById(R.id.noDataContainer);
        await(() -> noData.getVisibility() == View.VISIBLE);

        // With the real address back, the retry button reloads the list: three goods plus header
        // and footer.
        prefs.setServerUrl(serUrl);
        goods.findViewById(R.id.btn_load_error).performClick();
        ListView list = ((PullToRefreshListView) goods.findViewById(R.id.lv_my_cornucopia)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 3 + 2);
        ListAdapter adapter = list.getAdapter();
        // Row 1 is the first good, a shipped one, so its logistics button is visible.
        View shipped = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.btn_check_ogistics).getVisibility());
        shipped.findViewById(R.id.btn_check_ogistics).performClick();
        assertTrue(shadowOf(goods).getNextStartedActivity().getStringExtra("common_url")
                .startsWith("http://www.express.example:8088/change/express?expressindex="));
        shipped.findViewById(R.id.btn_confirm_receive).performClick();
        // Confirming receipt asks first; only the dialog's positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is rebuilt from the adapter, so the new state text must come from the updated
        // data, not from the old view.
        await(() -> "兑换成功".equals(((TextView) adapter.getView(1, null, list)
                .findViewById(R.id.tv_coruncopia_state)).getText().toString()));
        assertFalse(StandInServer.passwordInUrl().contains("/api/user/getmyprecious.ashx"));
        assertFalse(StandInServer.passwordInUrl().contains("/api/user/confirmgoods.ashx"));

        // Tapping the row itself opens a CommonWebActivity, and the feedback menu item opens
        // FeedbackActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(CommonWebActivity.class.getName(),
                shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
        shadowOf(goods).clickMenuItem(R.id.menu_feedback);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankListShowsMyRankAndTheList() throws Exception {
        // A second user is registered on the StandIn server and earns the app income instead of
        // the logged-in one.
        StandIn.user("13800000012", "secret1");
        signInWithApp("13800000012"); // the first one has 20 coins, this user none
        // The stored rank's range reaches 20 only after the wallet has fetched the rank that
        // includes the second user's income.
        await(() -> dao.getUserRank(MOBILE).getRange() == 20);
        home.get().findViewById(R.id.rich_list_Layout).performClick();
        RichListActivity_ rank = open(home.get(), RichListActivity_.class);
        ListView list = (ListView) rank.findViewById(R.id.rich_list);
        await(() -> list.getAdapter() != null);
        assertEquals(String.valueOf(dao.getUserRank(MOBILE).getRanking()),
                ((TextView) rank.findViewById(R.id.tv_my_ranking)).getText().toString());
        assertEquals(dao.getUserRank(MOBILE).getBeat(), ((TextView) rank.findViewById(R.id.tv_beat_other)).getText());
        // The gap to first place shown on the ranking screen is the same 20 awaited above.
        assertEquals("20", ((TextView) rank.findViewById(R.id.tv_to_first)).getText().toString());
        assertTrue(list.getAdapter().getCount() >= 1);
        assertFalse(StandInServer.passwordInUrl().contains("/api/user/getranklist.ashx"));
    }

    @Test
    public void incomeDetailRowsOpenTheirPages() throws Exception {
        signInWithApp(MOBILE);
        // Income is read from the database until the app's 20 coins appear as the total.
        await(() -> dao.findInCome(MOBILE).getTotal() == 20);
        home.get().findViewById(R.id.income_detail_layout).performClick();
        InComeDetailActivity_ income = open(home.get(), InComeDetailActivity_.class);
        // All 20 of the total come from extra gain; the earned and spent figures stay 0.
        await(() -> "20".equals(((TextView) income.findViewById(R.id.tv_leiji_gain)).getText().toString()));
        assertEquals("20", ((TextView) income.findViewById(R.id.tv_extra_gain)).getText().toString());
        assertEquals("0", ((TextView) income.findViewById(R.id.tv_make_money)).getText().toString());
        assertEquals("0", ((TextView) income.findViewById(R.id.tv_expenditure)).getText().toString());
        income.findViewById(R.id.ll_extra_gain).performClick();
        InComeDetailWeb web = open(income, InComeDetailWeb.class);
        // The extra-gain row opens a web page on the task log for the user's uid.
        assertEquals("http://www.income.example:8088/tasklog/tasklog?uid=" + User.getUid(context),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl());
    }
}
