/*
 * Robolectric tests that open several screens straight from their intents while logged in. Each
 * test checks what a screen writes through SharePreferenceUtil, which activities and services it
 * starts, and what it shows once background work ends. That background work is polled with
 * AccountSteps.await and awaitToast. setUp runs before every test so the stored login and MOBILE
 * are in place before any screen is built. Screens opened for a result get their answer delivered
 * by hand with receiveResult, so the calling screen can refresh.
 */
package com.talvonia.android.edo.activity;

import de.greenrobot.event.EventBus;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.startedServices;
import static com.talvonia.android.edo.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.ApkModel;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The screens of another version that no menu reaches, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * One number serves as the login, as the wallpaper owner's phone and as the my_mobile extra,
     * so these must stay equal for the server checks to pass.
     */
    private static final String MOBILE = "13800000051";
    private Context context;
    private SharePreferenceUtil prefs;

    @Before
    public void setUp() {
        // StandIn.start() comes first, ahead of the login and of any screen, in every setUp of
        // these test classes.
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.login(context, MOBILE, "secret1");
        prefs = SharePreferenceUtil.getInstance(context);
    }

    /**
     * Each call consumes the next entry of the shadow's started-activity queue, so successive
     * calls read successive starts. If nothing was started it fails with a NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void higherSettingSwitchesSmartFlowAndCache() throws Exception {
        HigherSettingActivity higher = Robolectric.buildActivity(HigherSettingActivity_.class).setup().get();
        // Drops whatever the screen started while being set up, so the LockService_ check below
        // can only be met by the prevent-kill click.
        shadowOf(higher).clearStartedServices();
        higher.findViewById(R.id.prevent_kill_check).performClick();
        assertTrue(prefs.getPreventKill());
        assertTrue(startedServices().contains(LockService_.class.getName()));
        higher.findViewById(R.id.hide_status_bar_check).performClick();
        assertTrue(prefs.getStatusBar());

        // The tip is read before the round trip so that the later change to the other text proves
        // the returned result refreshed it.
        assertEquals("未开启", text(higher, R.id.tv_smart_flow_tips));
        higher.findViewById(R.id.layout_smart_flow).performClick();
        // The same request intent builds SmartControlActivity_ and is then passed to
        // receiveResult, which matches the answer to this request.
        ShadowActivity.IntentForResult request = shadowOf(higher).getNextStartedActivityForResult();
        Activity smart = Robolectric.buildActivity(SmartControlActivity_.class, request.intent).setup().get();
        smart.findViewById(R.id.control_flow_check).performClick();
        assertTrue(prefs.isSmartFlowEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
        // Delivers the smart screen's RESULT_OK to the settings screen by hand, which makes it
        // redraw the smart-flow tip.
        shadowOf(higher).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("已开启", text(higher, R.id.tv_smart_flow_tips));
        higher.findViewById(R.id.layout_delete_apk).performClick();
        assertEquals(ApkManageActivity_.class.getName(), shadowOf(higher).getNextStartedActivityForResult().intent.getComponent().getClassName());
        higher.findViewById(R.id.layout_setting_xiaomi).performClick(); // MIUI row: the permission editor, then its hint
        // Runs main-looper work queued up to 500 ms ahead, so the delayed start of the hint window
        // takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide;
        // Skips the permission-editor start or starts that come before the guide. If no guide was
        // started, getComponent on a null intent throws.
        do guide = shadowOf(higher).getNextStartedActivity(); while (!guide.getComponent().getClassName().equals(GuideWindowActivity.class.getName()));
        assertEquals(R.layout.guide_setting_window_auto_launch_view, guide.getIntExtra("view_res_id", 0));

        // The cache size is filled in asynchronously, so the test waits for it; otherwise the
        // later "0 KB" might come from the first load instead of the clear.
        await(() -> !text(higher, R.id.tv_cache_num).isEmpty());
        higher.findViewById(R.id.layout_clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("清除成功");
        assertEquals("0 KB", text(higher, R.id.tv_cache_num));
    }

    @Test
    public void apkManagerSelectsAndDeletesApks() throws Exception {
        // createNewFile returns false when the file already exists, so the asserts fail if a file
        // was left from an earlier run.
        File dir = AndroidUtils.getDownloadDir();
        for (String name : new String[]{"a.apk", "b.apk", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        ApkManageActivity apks = Robolectric.buildActivity(ApkManageActivity_.class).setup().get();
        ListView list = (ListView) apks.findViewById(R.id.lv_apk_manage);
        // Only the two .apk files are listed; notes.txt is left out.
        await(() -> list.getAdapter().getCount() == 2);

        // Clicked twice. The outcome below, where item 0 survives, requires these clicks to leave
        // nothing selected before the single item click.
        apks.findViewById(R.id.layout_sel_all_apk).performClick();
        apks.findViewById(R.id.layout_sel_all_apk).performClick();
        // Selects the row at position 1, which is the only row the delete should remove.
        list.performItemClick(null, 1, 1);
        // The path is read before deleting, while the adapter still holds both rows.
        String kept = ((ApkModel) list.getAdapter().getItem(0)).getPath();
        apks.findViewById(R.id.tv_delete_apk).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(apks).getResultCode());
        assertTrue(new File(kept).exists());
        // Two files remain: notes.txt and the kept apk.
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void appSigninListsTheServersApps() throws Exception {
        // The screen takes the account from extras, with the password copied from the stored
        // login.
        Intent intent = new Intent(context, AppSigninActivity_.class).putExtra("my_mobile", MOBILE).putExtra("my_pass", prefs.getPwd());
        AppSigninActivity apps = Robolectric.buildActivity(AppSigninActivity_.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) apps.findViewById(R.id.lv_app_signin)).getRefreshableView();
        // The adapter stays null until loading ends. Header and footer views are subtracted so
        // that 2 counts only data rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        list.performItemClick(null, 1, 0);
        Intent download = shadowOf(apps).getNextStartedActivity();
        assertEquals(DownloadAppActivity_.class.getName(), download.getComponent().getClassName());

        shadowOf(apps).clickMenuItem(R.id.menu_app_manage);
        assertEquals(ApkManageActivity_.class.getName(), started(apps));
    }

    @Test
    public void appSigninRowsOfAReloadReplaceTheEmptyView() throws Exception {
        // AccountSteps.open is not used here, because the screen is built directly from its
        // intent.
        StandIn.user(MOBILE, "changed"); // the server refuses the app's password at first: no list
        Intent intent = new Intent(context, AppSigninActivity_.class).putExtra("my_mobile", MOBILE).putExtra("my_pass", prefs.getPwd());
        AppSigninActivity apps = Robolectric.buildActivity(AppSigninActivity_.class, intent).setup().get();
        View empty = apps.findViewById(R.id.noDataContainer);
        // The refused load ends with the empty view shown.
        await(() -> empty.getVisibility() == View.VISIBLE);
        StandIn.user(MOBILE, "secret1");
        // The password is set back before the event is posted, so the reload this event triggers
        // succeeds.
        EventBus.getDefault().post("app_signin_success");
        ListView list = ((PullToRefreshListView) apps.findViewById(R.id.lv_app_signin)).getRefreshableView();
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Rows from the reload must hide the empty view again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void customerServiceRowsOpenFeedbackFaqAndTheDialer() {
        Activity service = Robolectric.buildActivity(CustomerServiceActivity_.class).setup().get();
        service.findViewById(R.id.layout_feedback).performClick();
        // started() consumes each start in turn, so every row is matched with the start it caused.
        assertEquals(FeedbackActivity.class.getName(), started(service));
        service.findViewById(R.id.layout_normal_problem).performClick();
        assertEquals(FAQActivity.class.getName(), started(service));
        service.findViewById(R.id.layout_help_line).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is built from the help_line string resource.
        assertEquals("tel:" + context.getString(R.string.help_line), dial.getDataString());
    }

    /**
     * Builds a one-item wallpaper through parseJsonArray, with the given owner phone, 8 coins and
     * a useTime of 1. An empty phone models a wallpaper seen without a login.
     */
    private WallpaperActivity wallpaperScreen(String phone) {
        Wallpaper wallpaper = Wallpaper.parseJsonArray("[{\"id\":12,\"phone\":\"" + phone + "\",\"money\":8,\"useTime\":1,"
                + "\"path\":\"http://u" + MOBILE + ".server.example/img/ad12_FB8C00.png\",\"color1\":\"#FB8C00\","
                + "\"adBrand\":\"奶茶\",\"adDetail\":\"喝奶茶\"}]").get(0);
        // The generated builder puts the wallpaper into the intent that the screen reads.
        Intent intent = WallpaperActivity_.newIntent(context).setWallpaper(wallpaper).get();
        return Robolectric.buildActivity(WallpaperActivity_.class, intent).setup().get();
    }

    @Test
    public void wallpaperDownloadsWithProgressAndApplies() throws Exception {
        WallpaperActivity screen = wallpaperScreen(MOBILE);
        // The label shows the wallpaper's money value of 8.
        assertEquals("下载 +8金币", text(screen, R.id.tv_ad_download));

        screen.findViewById(R.id.tv_ad_download).performClick();
        // The screen finishes only after the download and the apply are done, so every check below
        // sees the stored result.
        await(screen::isFinishing);
        assertEquals(12, prefs.getSelImgId());
        assertTrue(new File(prefs.getPhotoImg()).length() > 0);
        // useTime 1 from the JSON is stored in milliseconds: 1 × 3,600,000 = 3600000.
        assertEquals(3600000L, prefs.getUseTime());
        // After applying, the DAO lists this wallpaper id as usable for the owner.
        assertEquals(12, DBDaoFactory.getWallpaperDao(context).findCanUse(MOBILE).get(0).getId());
        assertTrue(startedServices().contains(CountTimeService_.class.getName()));
        assertFalse(text(screen, R.id.tv_ad_download).startsWith("下载"));
    }

    @Test
    public void wallpaperNeedsALoginAndIsRefusedTwice() throws Exception {
        // Without a phone the support button toasts and finishes at once, so no await is needed.
        WallpaperActivity anonymous = wallpaperScreen("");
        anonymous.findViewById(R.id.iv_btn_ad_support).performClick();
        assertEquals("请先注册或登录才能使用哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(anonymous.isFinishing());

        // The first support of wallpaper 12 succeeds, and the screen finishes.
        WallpaperActivity first = wallpaperScreen(MOBILE);
        first.findViewById(R.id.iv_btn_ad_support).performClick();
        await(first::isFinishing);
        // A second screen for the same wallpaper is refused by the server: it shows the
        // server_alexander toast, keeps its label and stays open.
        WallpaperActivity again = wallpaperScreen(MOBILE);
        again.findViewById(R.id.iv_btn_ad_support).performClick();
        awaitToast(context.getString(R.string.server_alexander));
        assertEquals("下载 +8金币", text(again, R.id.tv_ad_download));
        assertFalse(again.isFinishing());
    }
}
