/*
 * Robolectric tests of the settings screen, reached by logging in and clicking the settings row in
 * the home screen's drawer. setUp first puts a 2048-byte img.png in the app cache so the cache
 * size is never empty. It then logs in, builds MainActivity and opens SettingActivity from it;
 * main stays alive so tests can check what home shows afterwards. The tests read stored
 * preferences, drain the started and stopped service queues through service(), answer dialogs, and
 * wait 500 ms for the delayed guide windows.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.service.UpdateManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings screen, opened from the home drawer, logged in as 13800000021. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private MainActivity main;
    private SettingActivity setting;
    private SharePreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The file is written before any screen is built, so the first size measurement counts it,
        // and it must be gone after clearing.
        try (FileOutputStream out = new FileOutputStream(new File(AndroidUtils.getAppCacheFile(RuntimeEnvironment.getApplication()), "img.png"))) {
            out.write(new byte[2048]);
        }
        StandIn.login(RuntimeEnvironment.getApplication(), "13800000021", "secret1");
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.vs_setting).performClick();
        setting = open(main, SettingActivity_.class);
        prefs = SharePreferenceUtil.getInstance(setting);
    }

    /** Whether the screen started (or stopped) the service, among all services started (stopped) so far. */
    private boolean service(Class<?> cls, boolean started) {
        // Drains the chosen shadow queue until it finds a match or runs out. Entries it passes are
        // consumed, so a later call sees only services queued after that point.
        for (Intent i; (i = started ? shadowOf(setting).getNextStartedService() : shadowOf(setting).getNextStoppedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) return true;
        }
        return false;
    }

    @Test
    public void switchesTheLockPushAndPreventKill() {
        // The first click stores lock screen on and records a LockService_ stop.
        setting.findViewById(R.id.setting_lock_on_check).performClick();
        assertTrue(prefs.getLockScreen());
        assertTrue(service(LockService_.class, false));
        // Clears the start queue so the check at the second click cannot be met by an earlier
        // start.
        shadowOf(setting).clearStartedServices();

        setting.findViewById(R.id.setting_lock_on_check).performClick();
        assertFalse(prefs.getLockScreen());
        assertTrue(service(LockService_.class, true));

        setting.findViewById(R.id.setting_receive_message_check).performClick();
        assertFalse(prefs.getReceivePush());
        // Prevent-kill stores on, changes the tip text and queues a new LockService_ start.
        setting.findViewById(R.id.setting_prevent_kill_onoff).performClick();
        assertTrue(prefs.getPreventKill());
        assertEquals("显示系统状态栏图标", ((TextView) setting.findViewById(R.id.tv_open_unkill_tips)).getText().toString());
        assertTrue(service(LockService_.class, true));
    }

    @Test
    public void measuresAndClearsTheImageCache() throws Exception {
        TextView size = (TextView) setting.findViewById(R.id.setting_clear_image_cache);
        await(() -> size.getText().toString().endsWith(" KB")); // the 2 KB file and what images are cached
        setting.findViewById(R.id.setting_clear_image_cache_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("清除成功");
        // After clearing, the size is shown in a different unit, ending in "0bytes" instead of KB.
        assertTrue(size.getText().toString().endsWith("0bytes"));
        assertFalse(new File(AndroidUtils.getAppCacheFile(setting), "img.png").exists());
    }

    @Test
    public void picksTheWeatherCityFromTheFilteredList() throws Exception {
        setting.findViewById(R.id.rl_weather_current_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        // The city row asks for a result with request code 7.
        assertEquals(7, request.requestCode);
        WeatherCityActivity weather = Robolectric.buildActivity(WeatherCityActivity_.class, request.intent).setup().get();
        ExpandableListView list = (ExpandableListView) weather.findViewById(R.id.province_list);
        // The province list loads asynchronously; unfiltered it has 6 groups.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 6);

        // Filtering by one city character keeps one province with one child. Filtering by a
        // province name keeps that province with its 4 cities, and an empty filter restores all 6.
        type(weather, R.id.et_city, "深");
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("广东", list.getExpandableListAdapter().getGroup(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        type(weather, R.id.et_city, "广东");
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.getExpandableListAdapter().getChildrenCount(0) == 4);
        type(weather, R.id.et_city, "");
        await(() -> list.getExpandableListAdapter().getGroupCount() == 6);
        type(weather, R.id.et_city, "深");
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Clicking flat position 1 stores the city code and sets RESULT_OK.
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(weather).getResultCode());
        assertEquals("101280601", prefs.getCityCode());

        // The result is handed back by hand so the settings screen rereads the city and shows its
        // name.
        shadowOf(setting).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("深圳", ((TextView) setting.findViewById(R.id.tv_weather_city)).getText().toString());
    }

    /**
     * The guide starts after a delay, so the main looper is advanced 500 ms before the next start
     * is read. The guide must be the very next start.
     */
    private Intent guideAfterHalfASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(setting).getNextStartedActivity();
        assertEquals(GuideWindowActivity.class.getName(), guide.getComponent().getClassName());
        return guide;
    }

    @Test
    public void showsTheGuidesOverTheSystemSettings() {
        // Registering a resolver entry for the system lock-settings component lets the double-lock
        // row find it and start it.
        ComponentName lockSettings = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = lockSettings.getPackageName();
        info.activityInfo.name = lockSettings.getClassName();
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(new Intent("/").setComponent(lockSettings), info);
        setting.findViewById(R.id.rl_double_lock).performClick();
        assertEquals(lockSettings, shadowOf(setting).getNextStartedActivity().getComponent());
        Intent guide = guideAfterHalfASecond();
        // The default passed is true, so false proves the screen set is_miui to false.
        assertFalse(guide.getBooleanExtra("is_miui", true));
        Activity window = Robolectric.buildActivity(GuideWindowActivity.class, guide).setup().get();
        window.findViewById(R.id.btn_guide_confirm).performClick();
        assertTrue(window.isFinishing());

        setting.findViewById(R.id.setting_miui_permission).performClick();
        // Discards the system settings start so that the next start read is the guide.
        shadowOf(setting).getNextStartedActivity();
        guide = guideAfterHalfASecond();
        assertEquals(R.layout.guide_setting_window_auto_launch_view, guide.getIntExtra("view_res_id", 0));
        window = Robolectric.buildActivity(GuideWindowActivity.class, guide).setup().get();
        ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The rows and the screens are matched by index, and each click must start exactly its
        // screen next.
        int[] rows = {R.id.rl_normal_problem, R.id.rl_feed_back, R.id.rl_about_us, R.id.rl_agreement};
        Class<?>[] screens = {FAQActivity.class, FeedbackActivity.class, AboutActivity_.class, UserAgreementActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
        setting.findViewById(R.id.rl_help_line).performClick();
        assertEquals("tel:" + setting.getString(R.string.help_line), shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.rl_support_us).performClick();
        // Support-us opens the market page for this app's own package.
        assertEquals("market://details?id=" + setting.getPackageName(), shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkUpdateFollowsTheLastUpdateAnswer() throws Exception {
        // Without a stored answer from the server, the button only shows the update_warn toast.
        setting.findViewById(R.id.rl_update_version).performClick();
        assertEquals(setting.getString(R.string.update_warn), ShadowToast.getTextOfLatestToast());
        await(() -> main.findViewById(R.id.new_makemoney_push_img).getVisibility() == View.VISIBLE); // home's check is done
        // Setting versionCode to 0 makes the version the server reports count as newer. The check
        // is then run directly with the stored server URL.
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 0;
        UpdateManager.newInstance(setting).CheckUpdate("13800000021", prefs.getServerUrl());
        // A new settings screen reads the new answer and shows the found-new dialog with version
        // 1.0.
        SettingActivity again = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        again.findViewById(R.id.rl_update_version).performClick();
        assertEquals(again.getString(R.string.found_new) + "1.0",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.found_new)).getText().toString());
    }

    @Test
    public void logsOut() throws Exception {
        setting.findViewById(R.id.btn_exit_login).performClick();
        // In this logout dialog, the negative button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper by the logout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // Logout stops CountTimeService_ and clears the stored mobile. It also leaves the user's
        // database row with a null phone.
        assertTrue(service(CountTimeService_.class, false));
        assertEquals("", prefs.getMobile());
        assertEquals(null, DBDaoFactory.getUserDao(setting).findUserInfo("13800000021").getPhone());
        // the home drawer shows the login entry again
        await(() -> main.findViewById(R.id.vs_not_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.vs_personal_center).getVisibility());
        assertFalse(User.isLogin(main));
    }
}
