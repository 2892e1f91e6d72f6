/*
 * Checks the home screen, reached through HomeSteps.home or built directly from MainActivity_. It
 * covers tab groups swapped by hide and show, a single wallet tab after recreation, and exiting on
 * a second back press. It also covers the update dialog with its badges and welcome-image
 * download, and the nick and avatar refreshing on EventBus events. Homes made by home() are torn
 * down by closeHomes after each test, and this instance registers on EventBus only in the test
 * that reads events. One test feeds saveUserFace bytes that do not decode.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.find;
import static com.talvonia.android.edo.activity.HomeSteps.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.fragment.BigDealFragment;
import com.talvonia.android.edo.fragment.ExchangeFragment;
import com.talvonia.android.edo.fragment.ExtraGainFragment;
import com.talvonia.android.edo.fragment.MakeMoneyFragment;
import com.talvonia.android.edo.fragment.PersonalCenterFragment;
import com.talvonia.android.edo.fragment.WalletFragment;
import com.talvonia.android.edo.model.UserFace;
import com.talvonia.android.edo.service.UserFaceService;
import com.talvonia.android.edo.service.WelcomeDownService;
import com.talvonia.android.edo.util.AndroidUtils;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The home screen reached through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A plain list is enough, because the home handles these events before post returns, on the
     * test's own thread.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Unregistering here also runs after a failed assertion.
        EventBus.getDefault().unregister(this);
        HomeSteps.closeHomes();
    }

    public void onEvent(String event) {
        events.add(event);
    }

    private static View bar(MainActivity main, int id) {
        // The action bar's views live in its custom view, not in the activity's content.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static String title(MainActivity main) {
        return ((TextView) bar(main, R.id.bar_title)).getText().toString();
    }

    /** Checks each tab of a tab group in turn: the group holds one page per tab shown, and only the checked one shows. */
    private static void checkEachTab(MainActivity main, Class<? extends Fragment> cls, int tabs) {
        // There are tab ids for at most three tabs, so tabs may not exceed 3.
        int[] ids = {R.id.tab_0, R.id.tab_1, R.id.tab_2};
        // Lets pending fragment transactions run before the group is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment group = find(main, cls);
        for (int tab = 0; tab < tabs; tab++) {
            group.getView().findViewById(ids[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment checked = group.getChildFragmentManager().findFragmentByTag("page" + tab);
            int pages = 0;
            for (Fragment page : group.getChildFragmentManager().getFragments()) {
                if (page != null) {
                    pages++;
                    assertEquals(page == checked, !page.isHidden());
                }
            }
            // Tabs are checked in order from 0, and a page is created the first time its tab is
            // checked: after tab 1, pages 0 and 1 exist, so 2 are counted.
            assertEquals(tab + 1, pages);
        }
    }

    @Test
    public void tabsAreSwappedByHideAndShow() throws Exception {
        MainActivity main = home();
        assertTrue(find(main, PersonalCenterFragment.class) != null);
        // The wallet tab is present from the start.
        WalletFragment wallet = find(main, WalletFragment.class);
        main.findViewById(R.id.home_tab_make_money).performClick();
        await(() -> find(main, MakeMoneyFragment.class) != null);
        MakeMoneyFragment makeMoney = find(main, MakeMoneyFragment.class);
        assertTrue(wallet.isHidden());
        // The make-money tab hides the action bar, and the wallet tab shows it again.
        assertFalse(main.getSupportActionBar().isShowing());
        // Its first page is created asynchronously and must be a BigDealFragment.
        await(() -> makeMoney.getChildFragmentManager().findFragmentByTag("page0") instanceof BigDealFragment);
        checkEachTab(main, MakeMoneyFragment.class, 3);

        main.findViewById(R.id.home_tab_my_wallet).performClick();
        await(makeMoney::isHidden);
        assertFalse(wallet.isHidden());
        assertTrue(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.home_tab_make_money).performClick();
        await(wallet::isHidden);
        // Coming back shows the same fragment instance, because tabs are hidden and shown rather
        // than replaced.
        assertSame(makeMoney, find(main, MakeMoneyFragment.class));
        assertFalse(makeMoney.isHidden());

        main.findViewById(R.id.home_tab_extra_gain).performClick();
        checkEachTab(main, ExtraGainFragment.class, 3);
        main.findViewById(R.id.home_tab_exchange).performClick();
        checkEachTab(main, ExchangeFragment.class, 2);

        main.findViewById(R.id.home_tab_discover).performClick();
        assertEquals("发现", title(main));
        bar(main, R.id.tv_right_rule).performClick();
        // The rule button in the discover bar opens DiscoverRuleActivity, and the help button in
        // the wallet bar opens FAQActivity.
        assertEquals(DiscoverRuleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_tab_my_wallet).performClick();
        bar(main, R.id.tv_right_help).performClick();
        assertEquals(FAQActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedHomeHoldsOneWalletTab() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        controller.recreate();
        MainActivity main = controller.get();
        // Recreation restores the fragments, and the home must not add a second wallet tab on top
        // of the restored one.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WalletFragment).count());
        // This home is built directly rather than through home(), so it is destroyed here instead
        // of by closeHomes.
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as the device does: no picture from other bytes
    public void anUndecodableFaceLeavesNoCacheFile() {
        // Mounted storage lets saveUserFace write under the SD root. The three bytes do not
        // decode, so no face path comes back and the cache file is gone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserFace face = UserFaceService.saveUserFace(new ByteArrayInputStream(new byte[]{1, 2, 3}), "edo_faces", "f.jpg", 100);
        assertNull(face.getPath());
        assertFalse(new File(AndroidUtils.getSDRoot() + File.separator + "edo_faces", "f.jpg").exists());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = home();
        main.onBackPressed();
        // The first back press only shows the exit prompt.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newVersionShowsTheUpdateDialogAndTheBadges() throws Exception {
        // Version code 0 makes any version the server reports newer, so the update dialog shows.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        StandIn.login(context, "13800000001", "secret1");
        MainActivity main = home();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：V1.0", ((TextView) dialog.findViewById(R.id.found_new)).getText().toString());
        // the stand-in counts 3 deals not yet grabbed and a task left; nothing new to discover
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_makemoney_push_img).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_extragain_push_img).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.new_discover_push_img).getVisibility());
        List<String> welcome = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so every poll drains them and
        // keeps the addresses found in welcome. The wait ends once a WelcomeDownService start has
        // been seen.
        await(() -> {
            for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(WelcomeDownService.class.getName())) {
                    welcome.add(i.getStringExtra("wel_download_url"));
                }
            }
            return !welcome.isEmpty();
        });
        // the image SplashActivityTest shows on the next start
        assertEquals("http://img.server.example/img/welcome_1E88E5.png", welcome.get(0));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(R.id.right_now).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Once the download ends, the activity asks to install it with a VIEW intent of the
        // Android package MIME type.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Dialog download = ShadowDialog.getLatestDialog();
        // The progress dialog ends at 100% and is closed.
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        assertFalse(download.isShowing());
    }

    @Test
    public void eventsRefreshTheNickAndTheAvatar() throws Exception {
        MainActivity main = home();
        // There is no user yet, so the mobile is empty.
        assertEquals("", main.getMobile());
        ImageView avatar = (ImageView) bar(main, R.id.bar_user_img);
        Object defaultFace = avatar.getDrawable();

        StandIn.login(context, "13800000001", "secret1");
        SharePreferenceUtil.getInstance(context).setFace("http://img.server.example/img/face_43A047.png", null);
        EventBus.getDefault().register(this);
        // The home handles the event before post returns, so the checks below need no wait.
        EventBus.getDefault().post("login_success");
        assertEquals("13800000001", main.getMobile());
        assertEquals(SharePreferenceUtil.getInstance(context).getNick(), title(main));
        // The home answers the login by posting refresh_app_data, which this instance catches.
        assertTrue(events.contains("refresh_app_data"));
        // The face loads asynchronously; the wait ends when the avatar's drawable is no longer the
        // default one.
        await(() -> avatar.getDrawable() != defaultFace);

        SharePreferenceUtil.getInstance(context).setNick("新昵称");
        EventBus.getDefault().post("change_nick");
        assertEquals("新昵称", title(main));

        // Logging out clears the mobile and the title and posts has_exit_login.
        EventBus.getDefault().post("user_exit_login");
        assertEquals("", main.getMobile());
        assertEquals("", title(main));
        assertTrue(events.contains("has_exit_login"));
    }
}
