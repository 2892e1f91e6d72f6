/*
 * Shows an advanced-settings screen. Its switches write straight to SharePreferenceUtil, its rows
 * open system or vendor settings pages followed by an overlay guide, and it reports and clears the
 * app's cache sizes. The preference wrapper is fetched in onCreate, before setupViews runs, so
 * every handler can read and write it. Cache sizing and clearing run off the main thread under one
 * task id and hand their text back through UI-thread methods; onDestroy cancels that id. Child
 * screens are started for a result, and onActivityResult refreshes only the row the returning
 * screen could have changed.
 */
package com.talvonia.android.edo.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import java.io.File;

/**
 * 高级设置
 */
@EActivity(R.layout.act_higher_setting)
public class HigherSettingActivity extends SwipeBackBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes passed to startForResult; onActivityResult switches on them to decide which
     * row to refresh.
     */
    public static final int REQUEST_APK_MANAGE = 1;
    public static final int REQUEST_SMART_CONTROL = 2;

    /**
     * Stays null until onCreate, so view setup and the switch listeners must not run before it is
     * assigned.
     */
    private SharePreferenceUtil settings;

    @ViewById(R.id.layout_prevent_kill)
    View preventKillLayout;

    @ViewById(R.id.tv_higher_setting_tips)
    TextView higherSettingTips;

    @ViewById(R.id.prevent_kill_check)
    SwitchButton preventKillCheck;

    @ViewById(R.id.hide_status_bar_check)
    SwitchButton hideStatusBarCheck;

    @ViewById(R.id.tv_smart_flow_tips)
    TextView smartFlowTips;

    @ViewById(R.id.tv_cache_num)
    TextView cacheNumText;
    @ViewById(R.id.tv_apk_size)
    TextView apkSizeText;

    /**
     * Built on the first tap and reused afterwards, so repeated taps show the same dialog
     * instance.
     */
    private AlertDialog clearCacheDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.higher_setting);
        settings = SharePreferenceUtil.getInstance(this);
    }

    @AfterViews
    void setupViews() {

        // 防杀进程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Reached only on API 18 and up; below that the row keeps its layout visibility and
            // its switch never gets a listener, so the preference cannot be changed there.
            preventKillLayout.setVisibility(View.VISIBLE);
            preventKillCheck.setOnCheckedChangeListener(this);
            if (settings.getPreventKill()) {
                preventKillCheck.setChecked(true);
                higherSettingTips.setText("显示通知栏图标");
            } else {
                preventKillCheck.setChecked(false);
                higherSettingTips.setText("不显示通知栏图标");
            }
        }
        // The checked state is restored before the listener is attached, so loading the stored
        // value does not reach onCheckedChanged.
        hideStatusBarCheck.setChecked(settings.getStatusBar());
        hideStatusBarCheck.setOnCheckedChangeListener(this);

        // The Xiaomi auto-launch row and its divider are made visible only on MIUI; elsewhere they
        // keep their layout visibility.
        if (AndroidUtils.isMIUI(this)) {
            findViewById(R.id.layout_setting_xiaomi).setVisibility(View.VISIBLE);
            findViewById(R.id.view_divider_miui).setVisibility(View.VISIBLE);
        }
        
        // The same label choice is repeated in onActivityResult when SmartControlActivity returns.
        if (settings.isSmartFlowEnabled()) {
            smartFlowTips.setText("已开启");
        } else {
            smartFlowTips.setText("未开启");
        }
        // Starts the background size count; the two labels fill in later through showCacheInfo.
        loadCacheData();
    }

    /**
     * 显示缓存信息
     */
    @UiThread
    void showCacheInfo(CharSequence cacheNum, CharSequence apkSize) {
        // Called from loadCacheData on a worker thread; the UI-thread wrapper posts it to the main
        // looper because it touches views.
        cacheNumText.setText(cacheNum);
        apkSizeText.setText(apkSize);
    }

    /**
     * Sums the cache dir, files dir and external cache dir into one cache total, and reports the
     * download dir separately as the APK size. For example, 2 MB of cache plus 1 MB of files gives
     * a 3 MB total. clearCache empties the first three locations but not the download dir.
     */
    @Background(id = "setting_load_data")
    void loadCacheData() {
        long cacheSize = 0;
        File appCacheDir = AndroidUtils.getAppCacheFile(this);
        cacheSize += FileUtils.sizeOf(appCacheDir);
        cacheSize += FileUtils.sizeOf(getFilesDir());
        cacheSize += FileUtils.sizeOf(getExternalCacheDir());
        File apkDir = AndroidUtils.getDownloadDir();
        long apkSize = FileUtils.sizeOf(apkDir);

        // Both sizes are formatted here on the worker thread; only the setText calls move to the
        // UI thread.
        showCacheInfo(FileUtils.byteCountToDisplaySize(cacheSize), FileUtils.byteCountToDisplaySize(apkSize));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so the view id decides which preference is written.
        switch (buttonView.getId()) {
            case R.id.prevent_kill_check:
                settings.setPreventKill(isChecked);
                if (isChecked) {
                    higherSettingTips.setText("显示系统状态栏图标");
                } else {
                    higherSettingTips.setText("不显示系统状态栏图标");
                }
                // LockService_ is started from this switch only while the lock-screen preference
                // is off.
                if (!settings.getLockScreen()) {
                    LockService_.intent(HigherSettingActivity.this).start();
                }
                break;
            case R.id.hide_status_bar_check:
                settings.setStatusBar(isChecked);
                break;
        }
    }

    /**
     * Opens developer options on MIUI, or the system lock-type chooser elsewhere, then 500 ms
     * later starts GuideWindowActivity. Each branch launches nothing when isIntentExist reports no
     * handler, and any exception is swallowed, so the tap then does nothing.
     */
    @Click(R.id.layout_colse_syslock)
    public void openDeveloperOrLockSettings() {
        try {
            if (AndroidUtils.isMIUI(this)) {// 小米提供设置开发者选项入口
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                if (AndroidUtils.isIntentExist(this, intent)) {
                    startActivity(intent);
                    // The guide starts 500 ms after the settings screen rather than in the same
                    // call.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide(true, R.layout.guide_setting_window_disable_sys_locker_miui_view);
                        }
                    }, 500);
                }
            } else {
                // The explicit component picks the target; isIntentExist checks that it resolves
                // before anything is launched.
                Intent intent = new Intent("/");
                ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
                intent.setComponent(cm);
                if (AndroidUtils.isIntentExist(this, intent)) {
                    startActivity(intent);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide(false, R.layout.guide_setting_window_disable_sys_locker_view);
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
        }
    }

    // 小米机型提供的设置自动运行权限
    @Click(R.id.layout_setting_xiaomi)
    void openAutoLaunchSettings() {
        // MIUI V6 opens the security center main screen. Other MIUI versions open the per-app
        // permission editor with this app's uid as an extra. A failure in either launch is
        // swallowed.
        if (AndroidUtils.isMIUI_V6(this)) {
            try {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.miui.securitycenter",
                        "com.miui.securitycenter.MainActivity");
                intent.setComponent(comp);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.android.settings",
                        "com.miui.securitycenter.permission.AppPermissionsEditor");
                intent.setComponent(componentName);
                // A NameNotFoundException here lands in the catch below, so the editor is not
                // opened.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                intent.putExtra("extra_package_uid", info.applicationInfo.uid);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        // Posted whether or not either launch above succeeded.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide(true, R.layout.guide_setting_window_auto_launch_view);
            }
        }, 500);
    }

    /**
     * Passes the MIUI flag and the guide layout id as the extras "is_miui" and "view_res_id", and
     * starts the guide with FLAG_ACTIVITY_NEW_TASK.
     */
    private void showGuide(boolean isMiui, int viewResId) {
        Intent guideIntent = new Intent(this, GuideWindowActivity.class);
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        guideIntent.putExtra("is_miui", isMiui);
        guideIntent.putExtra("view_res_id", viewResId);
        startActivity(guideIntent);
    }

    @Click(R.id.layout_smart_flow)
    void openSmartControl() {
        // Started for a result so onActivityResult can refresh the smart-flow label;
        // SmartControlActivity sets RESULT_OK whenever its switch changes.
        SmartControlActivity_.builderFor(this).startForResult(REQUEST_SMART_CONTROL);
    }

    @Click(R.id.layout_clear_cache)
    void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            clearCacheDialog = new AlertDialog.Builder(this)
                    .setMessage("确定清除缓存")
                    .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // clearCache is dispatched to a background thread, so the dialog
                            // closes without waiting for the deletions.
                            clearCache();
                        }
                    }).setNegativeButton("取消", null)
                    .create();
        }
        clearCacheDialog.show();
    }

    @Click(R.id.layout_delete_apk)
    void openApkManage() {
        // A RESULT_OK return triggers loadCacheData, which recounts sizes after APKs may have been
        // deleted.
        ApkManageActivity_.intentFor(this).startForResult(REQUEST_APK_MANAGE);
    }

    @UiThread
    void showCacheCleared() {
        // Only the cache label is reset; the APK size label keeps its value because clearCache
        // does not touch the download dir.
        cacheNumText.setText("0 KB");
        UIHelper.showToast(this, getString(R.string.clear_success));
    }

    // 清除缓存
    @Background(id = "setting_load_data")
    void clearCache() {
        // 图片缓存
        ImageLoader.getInstance().clearDiskCache();

        // android WebView缓存
        deleteDatabase("webview.db");
        deleteDatabase("webview.db-shm");
        deleteDatabase("webview.db-wal");
        deleteDatabase("webviewCache.db");
        deleteDatabase("webviewCache.db-shm");
        deleteDatabase("webviewCache.db-wal");

        // These are the same three locations that loadCacheData sums for the cache total.
        FileUtils.delete(getFilesDir());
        FileUtils.delete(getExternalCacheDir());
        FileUtils.delete(AndroidUtils.getAppCacheFile(this));

        // Reports back through the UI-thread wrapper only after all deletions have returned.
        showCacheCleared();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out without a change, leaves the labels as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_APK_MANAGE:
                    loadCacheData();
                    break;
                case REQUEST_SMART_CONTROL:
                    if (settings.isSmartFlowEnabled()) {
                        smartFlowTips.setText("已开启");
                    } else {
                        smartFlowTips.setText("未开启");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending or running tasks queued under this id, which covers both loadCacheData
        // and clearCache, and interrupts one already in progress.
        BackgroundExecutor.cancelAll("setting_load_data", true);
    }
}
