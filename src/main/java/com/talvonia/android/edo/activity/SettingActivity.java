/*
 * Settings screen for the app. When the views are bound it restores five switches from
 * SharePreferenceUtil, computes the cache size in the background and shows the city and version
 * text; only then does it attach itself as the switches' change listener. Switch changes write
 * preferences and start or stop the lock service or the push agent. Row clicks open dialogs,
 * system settings pages, guide overlays, other screens or the share panel. The two cache tasks
 * share the id "setting_load_data" and are cancelled in onDestroy, and onActivityResult serves
 * both the city picker and share SSO.
 */
package com.talvonia.android.edo.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.UpdateInfo;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.service.UpdateManager;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.ShareUtil;
import com.talvonia.android.edo.util.SysIntentUtil;
import com.talvonia.android.edo.util.io.FileUtils;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 设置
 */
@EActivity(R.layout.act_setting)
public class SettingActivity extends SwipeBackBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Checked means the lock screen is on, while the stored lock-screen flag means the opposite,
     * so the switch and the preference are always inverses.
     */
    @ViewById(R.id.setting_lock_on_check)
    SwitchButton sbLockOn;
    @ViewById(R.id.setting_receive_message_check)
    SwitchButton sbReceive;
    @ViewById(R.id.setting_status_bar_onoff)
    SwitchButton sbStatusBar;
    @ViewById(R.id.setting_volice_onoff)
    SwitchButton sbVolice;
    @ViewById(R.id.setting_prevent_kill_onoff)
    SwitchButton sbKill;
    @ViewById(R.id.setting_clear_image_cache)
    TextView tvCache;
    @ViewById(R.id.tv_app_verson)
    TextView appVerson;
    @ViewById(R.id.iv_new_verson)
    ImageView newVerson;

    @ViewById(R.id.tv_open_unkill_tips)
    TextView tvKillTips;

    /**
     * Row holding the prevent-kill switch; initViews hides it below API 18.
     */
    @ViewById(R.id.setting_prevent_kill)
    View killView;
    @ViewById(R.id.tv_help_line)
    TextView tvHelpLine;

    @ViewById(R.id.tv_weather_city)
    TextView tvCity;

    /**
     * Parsed from UpdateManager's stored data in setVerson and null when parsing yields nothing;
     * onCheckUpdateClick reads it later.
     */
    private UpdateInfo updateInfo;
    private SharePreferenceUtil util;
    /**
     * Both dialogs are built on the first click and reused on later clicks.
     */
    private AlertDialog clearCacheDialog;
    private AlertDialog exitDialog;

    /**
     * Drives the share panel and also supplies the SSO handler that onActivityResult forwards
     * unmatched results to.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads util and mUpdateManager, so they are created here before the layout's
        // views are bound.
        util = SharePreferenceUtil.getInstance(this);
        mUpdateManager = UpdateManager.newInstance(this);
    }

    @AfterViews
    void initViews() {
        setActionBar(R.string.action_settings);

        // JELLY_BEAN_MR2 is API 18, so older devices never see the prevent-kill option.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            killView.setVisibility(View.GONE);
        }
        // The saved states are restored before the listener is attached, so these setChecked calls
        // do not reach onCheckedChanged, which would start or stop services and show toasts.
        setCheckBox();
        // Runs on a background thread and hands its result to setCacheSize on the UI thread.
        countCacheSize();
        setCheckBoxListener();

        tvCity.setText(util.getCityName());

        setVerson();

        // These three views appear only when AndroidUtils reports MIUI.
        if(AndroidUtils.isMIUI(this)) {
            findViewById(R.id.label_xiaomi).setVisibility(View.VISIBLE);
            findViewById(R.id.view_settting_miui).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_setting_xiaomi).setVisibility(View.VISIBLE);
        }

        // Configures SSO on the share service before the share platforms below are registered.
        ShareUtil.configSso(this, mController);

        // 添加微信平台
        ShareUtil.addWXPlatform(this);
        // 添加QQ平台
        ShareUtil.addQQPlatform(this);
    }

    /**
     * 显示缓存大小到UI
     *
     * @param size
     */
    @UiThread
    void setCacheSize(CharSequence size) {
        // Builds the row text from the label resource, six spaces and the size text, for example
        // label + "      " + size.
        tvCache.setText(getString(R.string.setting_clear_image_cache) + "      " + size);
    }

    /**
     * 计算缓存大小
     */
    @Background(id = "setting_load_data")
    void countCacheSize() {
        // Measures the directory from AndroidUtils.getAppCacheFile. The task id matches
        // clearCache, so one cancelAll in onDestroy stops both.
        CharSequence size = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(AndroidUtils.getAppCacheFile(this)));
        setCacheSize(size);
    }

    /**
     * 根据自动存储的设置设置复选框
     */
    private void setCheckBox() {
        // A stored lock-screen flag of false shows the switch as on.
        sbLockOn.setChecked(!util.getLockScreen());
        sbReceive.setChecked(util.getReceivePush());
        sbVolice.setChecked(util.getVoice());
        sbStatusBar.setChecked(util.getStatusBar());
        // The tips text follows the prevent-kill flag, and onCheckedChanged sets the same two
        // texts.
        if (util.getPreventKill()) {
            sbKill.setChecked(true);
            tvKillTips.setText("显示系统状态栏图标");
        } else {
            sbKill.setChecked(false);
            tvKillTips.setText("不显示系统状态栏图标");
        }
    }

    /**
     * 设置复选框的CheckChange事件监听
     */
    private void setCheckBoxListener() {
        sbLockOn.setOnCheckedChangeListener(this);
        sbReceive.setOnCheckedChangeListener(this);
        sbVolice.setOnCheckedChangeListener(this);
        sbStatusBar.setOnCheckedChangeListener(this);
        sbKill.setOnCheckedChangeListener(this);

        // The switches are made non-focusable here, and each branch of onCheckedChanged sets this
        // again after a change.
        sbLockOn.setFocusable(false);
        sbReceive.setFocusable(false);
        sbVolice.setFocusable(false);
        sbStatusBar.setFocusable(false);
        sbKill.setFocusable(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton group, boolean isChecked) {

        // All five switches share this listener, so each switch's view id picks its branch.
        switch (group.getId()) {
            case R.id.setting_lock_on_check:

                // Turning the switch on stores false in the inverted lock flag and starts
                // LockService. Turning it off stores true and stops the service.
                if (isChecked) {
                    util.setLockScreen(false);
                    //启动锁屏服务
                    LockService_.intent(this).start();
                    UIHelper.showToast(SettingActivity.this, "启用疯狂锁屏,开始您的淘金之旅吧！");
                } else {
                    util.setLockScreen(true);
                    UIHelper.showToast(SettingActivity.this, "亲，你不稀罕我了嘛~~~(>_<)~~~ ！");
                    //停止锁屏服务
                    LockService_.intent(this).stop();

                }
                sbLockOn.setFocusable(false);
                break;
            case R.id.setting_receive_message_check:
                // The preference is saved before the push agent is toggled. SplashActivity reads
                // the same preference and enables push again on each launch while it is true.
                util.setReceivePush(isChecked);
                if (isChecked) {
                    PushAgent.getInstance(getApplicationContext()).enable();
                    UIHelper.showToast(SettingActivity.this, getString(R.string.receive_message));
                } else {
                    PushAgent.getInstance(getApplicationContext()).disable();
                    UIHelper.showToast(SettingActivity.this, getString(R.string.unreceive_message));
                }
                sbReceive.setFocusable(false);
                break;
            case R.id.setting_volice_onoff:
                util.setVoice(isChecked);
                sbVolice.setFocusable(false);
                break;
            case R.id.setting_status_bar_onoff:
                util.setStatusBar(isChecked);
                sbStatusBar.setFocusable(false);
                break;
            case R.id.setting_prevent_kill_onoff:


                // The new prevent-kill value is stored first, so a service started below sees it
                // in preferences.
                util.setPreventKill(isChecked);
                if (isChecked) {
                    tvKillTips.setText("显示系统状态栏图标");
                } else {
                    tvKillTips.setText("不显示系统状态栏图标");
                }

                //锁屏已启用时重启锁屏服务
                if (!util.getLockScreen()) {
                    LockService_.intent(this).start();

                }

                sbKill.setFocusable(false);
                break;

        }

    }

    /**
     * 弹出提示框，确定是否清理缓存
     */
    @Click(R.id.setting_clear_image_cache_layout)
    void onClearImageCacheClick() {

        // The positive button runs clearCache on a background thread, and the negative button only
        // dismisses the dialog.
        if (clearCacheDialog == null) {
            clearCacheDialog = new AlertDialog.Builder(this).setMessage("确定清除缓存").setPositiveButton("清除", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 清除图片缓存
                    clearCache();
                }
            }).setNegativeButton("取消", null).create();
        }
        clearCacheDialog.show();
    }

    @Click(R.id.rl_weather_current_city)
    void onSetCityClick() {
        // Request code 7 is matched in onActivityResult to refresh the city label.
        WeatherCityActivity_.intent(this).startForResult(7);
    }

    /**
     * 清理成功后的回调
     *
     * @param status
     */
    @UiThread
    void clearSuccess(boolean status) {
        // A failed delete shows nothing. On success the label is set straight to "0bytes" rather
        // than measuring the directory again.
        if (status) {
            tvCache.setText(getString(R.string.setting_clear_image_cache) + "      " + "0bytes");
            UIHelper.showToast(SettingActivity.this, getString(R.string.clear_success));
        }
    }

    /**
     * 开启异步调用，清理缓存图片
     */
    @Background(id = "setting_load_data")
    void clearCache() {
        // The delete result is passed to clearSuccess, which runs on the UI thread.
        boolean status = FileUtils.delete(AndroidUtils.getAppCacheFile(this));
        clearSuccess(status);
    }


    @Click(R.id.rl_double_lock)
    public void onDoubleLock() {
        try {
            Intent i;
            // On MIUI the developer settings action is used. Elsewhere the system lock-type
            // chooser is targeted by an explicit component. Each is started only if
            // AndroidUtils.isIntentExist accepts it, and only then is a guide overlay scheduled.
            if (AndroidUtils.isMIUI(this)) {
                i = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                if (AndroidUtils.isIntentExist(this, i)) {
                    startActivity(i);
                    // 延迟0.5秒启动指引框
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent guideIntent = new Intent(SettingActivity.this, GuideWindowActivity.class);
                            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            guideIntent.putExtra("is_miui", true);
                            guideIntent.putExtra("view_res_id", R.layout.guide_setting_window_disable_sys_locker_miui_view);
                            startActivity(guideIntent);
                        }
                    }, 500);
                }
            } else {
                // The action string is "/", but the explicit component set on the next line
                // selects the target activity.
                i = new Intent("/");
                i.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
                if (AndroidUtils.isIntentExist(this, i)) {
                    startActivity(i);
                    // 延迟0.5秒启动指引框
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent guideIntent = new Intent(SettingActivity.this, GuideWindowActivity.class);
                            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            guideIntent.putExtra("is_miui", false);
                            guideIntent.putExtra("view_res_id", R.layout.guide_setting_window_disable_sys_locker_view);
                            startActivity(guideIntent);
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {

        }

    }

    @Click(R.id.setting_miui_permission)
    void onMiUiClick() {
        // 判断是否为MIUI V6
        if (AndroidUtils.isMIUI_V6(this)) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.securitycenter.MainActivity"));
                startActivity(intent);
            } catch (Exception ignored) {

            }
        } else {
            try {
                Intent intent = new Intent(
                        "miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.miui.securitycenter.permission.AppPermissionsEditor"));
                // getPackageInfo can throw NameNotFoundException, and the surrounding catch
                // handles it.
                intent.putExtra("extra_package_uid",
                        getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.uid);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 延迟0.5秒启动指引框
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent guideIntent = new Intent(SettingActivity.this, GuideWindowActivity.class);
                guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guideIntent.putExtra("is_miui", true);
                guideIntent.putExtra("view_res_id", R.layout.guide_setting_window_auto_launch_view);
                startActivity(guideIntent);
            }
        }, 500);
    }

    /**
     * 点击拨打客服热线
     */
    @Click(R.id.rl_help_line)
    void onHelpLineClick() {
        SysIntentUtil.goPhone(this, getString(R.string.help_line));
    }

    /**
     * 点击跳转到常见问题
     */
    @Click(R.id.rl_normal_problem)
    void onNormalProblemClick() {
        startActivity(new Intent(SettingActivity.this, FAQActivity.class));
    }

    /**
     * 点击跳转到意见反馈
     */
    @Click(R.id.rl_feed_back)
    void onFeedbackClick() {
        startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
    }

    /**
     * 点击跳转到应用商店，给应用打分
     */
    @Click(R.id.rl_support_us)
    void onSupportUsClick() {
        SysIntentUtil.goMarket(this, getPackageName());
    }

    /**
     * 分享
     */
    @Click(R.id.rl_share_to_friends)
    void onShareClick() {
        // Opens the share panel; both listener callbacks are empty, so share results are not acted
        // on.
        mController.openShare(this,new SocializeListeners.SnsPostListener(){

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

                    }
                }
        );
    }

    /**
     * 更新
     */
    @Click(R.id.rl_update_version)
    void onCheckUpdateClick() {
        // A missing updateInfo and an updateInfo without an update show the same toast. The update
        // dialog appears only when isUpdate is true.
        if (updateInfo == null) {
            UIHelper.showToast(SettingActivity.this, getString(R.string.update_warn));
        } else if (updateInfo.isUpdate()) {
            mUpdateManager.showUpdateDialog(updateInfo);
        } else {
            UIHelper.showToast(SettingActivity.this, getString(R.string.update_warn));
        }
    }

    /**
     * 点击跳转到关于我们面
     */
    @Click(R.id.rl_about_us)
    void onAboutUsClick() {
        AboutActivity_.intent(SettingActivity.this).start();
    }

    /**
     * 点击跳转到用户协议界面
     */
    @Click(R.id.rl_agreement)
    void onAgreementClick() {
        startActivity(new Intent(SettingActivity.this, UserAgreementActivity_.class));
    }

    /**
     * 显示退出登录对话框
     */
    @Click(R.id.btn_exit_login)
    void exitLogin() {
        if (exitDialog == null) {
            // The positive button "不退出" only dismisses the dialog. The negative button logs out:
            // it deletes the user rows, clears the session preferences, posts the string
            // "user_exit_login" on the default EventBus, stops CountTimeService and finishes with
            // the swipe animation.
            exitDialog = new AlertDialog.Builder(SettingActivity.this).setMessage("确定要退出当前账户吗？")
                    .setPositiveButton("不退出", null).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除本地用户的数据库
                            DBDaoFactory.getUserDao(SettingActivity.this).deleteAll();

                            //清除sharepreference的用户session
                            util.exit();
                            EventBus.getDefault().post("user_exit_login");
                            CountTimeService_.intent(SettingActivity.this).stop();
                            scrollToFinishActivity();
                        }
                    }).create();
        }
        exitDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every task with id "setting_load_data", interrupting running ones, so the cache
        // size and clear tasks are stopped when the screen is destroyed.
        BackgroundExecutor.cancelAll("setting_load_data", true);
    }

    /**
     * 设置版本信息
     */
    private void setVerson() {
        // A null parse result or isUpdate false shows the installed versionName, for example
        // "当前版本：V " + "1.0". isUpdate true shows the new-version icon and the version name from
        // updateInfo.
        updateInfo = UpdateInfo.parseJson(mUpdateManager.getUpdate());
        if (updateInfo == null) {
            newVerson.setVisibility(View.GONE);
            String versonName = AndroidUtils.getPackageInfo(this).versionName;
            appVerson.setText("当前版本：V " + versonName);
        } else {
            if (updateInfo.isUpdate()) {
                newVerson.setVisibility(View.VISIBLE);
                appVerson.setText("发现新版本：V " + updateInfo.getVerName());
            } else {
                newVerson.setVisibility(View.GONE);
                String versonName = AndroidUtils.getPackageInfo(this).versionName;
                appVerson.setText("当前版本：V " + versonName);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 7 with RESULT_OK refreshes the city from preferences. Every other
        // combination, including request 7 with another result code, goes to the share SSO handler
        // registered for that request code, if there is one.
        if (resultCode == RESULT_OK && requestCode == 7)
            tvCity.setText(util.getCityName());
        else {
            /**SSO授权回调 */
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
