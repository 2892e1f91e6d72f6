/*
 * Launch screen. onCreate enables push when the preference is on, starts a background check for
 * pending ad-used records and registers with AppManager. initViews shows the welcome image and
 * queues a login callable on TaskQueue. The callback routes the callable's string result: user
 * JSON is saved and then goHome runs, null goes to goHome, "-5" goes to loginError, and any other
 * string or a thrown failure goes to updateDataError. goHome and updateDataError run on the UI
 * thread after a 2000 ms delay. The back key is swallowed, and the queued task is cancelled on
 * destroy.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.BitmapUtils;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.SubmitCoinsService;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 启动界面
 */
@EActivity(R.layout.act_splash)
public class SplashActivity extends ActionBarActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @ViewById(R.id.iv_splash)
    ImageView welcome;

    /**
     * Receives the result of getCallable's task; onTaskStarted does nothing.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskStarted(String tag, Bundle args) {

        }

        @Override
        public void onTaskSuccess(String result, Bundle args) {

            // isJson is checked first, then null, then the literal "-5"; any other string is
            // treated as a failed update.
            if (StringUtils.isJson(result)) {//如果返回的是用户信息json数据

                saveUserInfo(result);
            } else if (result == null) {//返回null时，说明未登录，直接进入首页
                goHome();
            } else if ("-5".equals(result)) {
                loginError();
            } else {
                updateDataError();
            }
        }

        @Override
        public void onTaskFailure(Throwable ex, Bundle args) {
            updateDataError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharePreferenceUtil.getInstance(this).getReceivePush()){
            PushAgent.getInstance(this).enable();
        }
        // Automatic activity duration tracking is switched off; pages are reported by hand through
        // onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        //-----------------友盟在线参数------------------------
        MobclickAgent.updateOnlineConfig(this);
        checkUpdateAdUsed();
        AppManager.getInstance().clearSession(MainActivity_.class);

        AppManager.getInstance().addActivity(this);
    }

    /**
     * 检查积分广告扣除情况 (只检查不更新UI)
     */
    @Background
    void checkUpdateAdUsed() {
        // Starts SubmitCoinsService only when the network is connected and the ad-used table has
        // rows for the current uid; it does not touch the UI.
        if (NetworkUtils.isConnected(this)) {
            boolean result = DBDaoFactory.getAdUsedDao(this).isNotEmpty(User.getUid(this));
            if (result) {
                startService(new Intent(this, SubmitCoinsService.class));
            }
        }
    }

    @AfterViews
    void initViews() {
        String path = SharePreferenceUtil.getInstance(this).getWelcomePath();

        // An empty stored path falls back to the bundled loading_bg drawable; otherwise the bitmap
        // is read from that path.
        if (StringUtils.isEmpty(path)) {
            welcome.setImageBitmap(BitmapUtils.readBitMap(this, R.drawable.loading_bg));
        } else {
            welcome.setImageBitmap(BitmapUtils.getSDCardBitmap(path));
        }
        // Queued with this activity as owner, so TaskQueue.cancelAll(this) in onDestroy can cancel
        // it.
        TaskQueue.getDefault().addSerially(getCallable(), callback, this);
    }

    /**
     * 登录过期,执行退出操作
     */
    private void loginError() {
        UIHelper.showToast(SplashActivity.this, "数据已过期，请重新登录~");
        DBDaoFactory.getUserDao(this).deleteAll();
        SharePreferenceUtil.getInstance(this).clearUserSession();
        // Stores true in the lock-screen flag, which SettingActivity reads as lock off, and then
        // navigates home at once, without the 2000 ms delay.
        SharePreferenceUtil.getInstance(this).setLockScreen(true);
        //停止计时服务
        CountTimeService_.intent(this).stop();
        UIHelper.goHome(this);
        finish();
    }

    /**
     * 存储服务器返回的用户信息
     *
     * @param result
     */
    @Background
    void saveUserInfo(String result) {
        // Runs on a background thread. A parse result of null goes to updateDataError; otherwise
        // the raw JSON is saved to preferences, the user row is updated and goHome runs.
        UserInfo userInfo = UserInfo.parseJson(result);
        if (userInfo != null) {
            SharePreferenceUtil.getInstance(this).saveUserInfo(result);
            DBDaoFactory.getUserDao(this).updateInfo(userInfo);
            goHome();
        } else {
            updateDataError();
        }
    }

    /**
     * 跳转到首页
     */
    @UiThread(delay = 2000)
    void goHome() {
        UIHelper.goHome(this);
        finish();
    }

    @UiThread(delay = 2000)
    void updateDataError() {
        UIHelper.showToast(this, "网络出错，数据更新失败~");
        UIHelper.goHome(this);
        finish();
    }

    private Callable<String> getCallable() {

        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {

                String mobile = User.getMobile(SplashActivity.this);
                String pwd = User.getPwd(SplashActivity.this);

                String result = null;

                // Both the stored mobile and password are needed, or null is returned. The first
                // request sends only the mobile and returns a server base URL, which is saved; pwd
                // is then added to the same map and the login is posted to that base plus
                // "/api/user/login.ashx".
                if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(pwd)) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("mobile", mobile);
                    String serUrl = AppClient.get("https://dis.app-server.example/getdisnum.ashx", hashMap);
                    SharePreferenceUtil.getInstance(SplashActivity.this).setServerUrl(serUrl);
                    hashMap.put("pwd", pwd);
                    result = AppClient.post(serUrl + "/api/user/login.ashx", hashMap);
                }
                //"-5"返回表示登陆已过期，需要重新登录
                //返回null表示当前用户还没有建立session会话
                return result;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // replaceAll takes a regex, so the dot matches any character; a local name such as
        // "activity.SplashActivity_" becomes "SplashActivity_".
        MobclickAgent.onPageStart(getLocalClassName().replaceAll("activity.", ""));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName().replaceAll("activity.", ""));
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the launch screen cannot be left before routing
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//disable back key

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskQueue.getDefault().cancelAll(SplashActivity.this);
    }

}
