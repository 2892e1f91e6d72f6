/*
 * Logs a user in by mobile number and MD5-hashed password, then saves the session and finishes
 * with RESULT_OK. onLogin validates the input and queues a task that first fetches a server
 * address for the number and then posts the login to that address. A JSON reply is treated as
 * success: saveUserInfo stores it in the background, starts services and saves the user, then hops
 * back to the UI thread. Any other reply is matched against error codes and shown as a toast. A
 * successful registration started from here also finishes this activity.
 */
package com.talvonia.android.edo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.MyEditText;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_login)
public class LoginActivity extends SwipeBackBaseActivity {

    private final static String TAG = LoginActivity.class.getSimpleName();

    @ViewById(R.id.et_mobile)
    MyEditText mobile;

    @ViewById(R.id.et_password)
    MyEditText password;

    /**
     * The request code used to start registration, and checked again in onActivityResult.
     */
    public static int REGISTER_CODE = 0x02;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.login_2);
        // The dialog cannot be dismissed by the user. It opens when the task starts and closes on
        // success or failure.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在登录...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    @Click(R.id.btn_login)
    void onLogin() {
        String mob = mobile.getText().toString();
        String pwdStr = password.getText().toString();
        if (checkData(mob, pwdStr)) {
            // Only the hashed password is sent to the server and later passed to saveUserInfo.
            postLogin(mob, MD5Util.MD5(pwdStr));
        }
    }

    @Click(R.id.tv_forget_password)
    void forgetPassword() {
        ForgetPassword_.intent(this).start();
    }

    @Click(R.id.btn_register_now)
    void registerRightNow() {
        RegisterActivity_.intent(this).startForResult(REGISTER_CODE);
        MobclickAgent.onEvent(this,"want_to_register");
    }

    private boolean checkData(String mob, String pwdStr) {
        if (StringUtils.isEmpty(mob) || StringUtils.isEmpty(pwdStr)) {
            UIHelper.showToast(LoginActivity.this, "手机号或密码不能为空~");
            return false;
        }
        return true;
    }

    /**
     * The id lets onDestroy cancel this background work.
     */
    @Background(id = "save_user_info")
    void saveUserInfo(String json, String password) {
        SharePreferenceUtil settings = SharePreferenceUtil.getInstance(this);
        // Only a saved session triggers the follow-up steps. If saving fails, the user sees the
        // retry toast.
        boolean isSuccess = settings.saveUserSession(json, password);
        if (isSuccess) {
            settings.setLockScreen(false);
            // The timer service starts only when a positive use time is stored.
            if (settings.getUseTime() > 0) {
                CountTimeService_.intent(this).start();
            }
            startService(new Intent(this, LoadAdsService.class));

            UserInfo info = UserInfo.parseJson(json);
            // A reply that does not parse into UserInfo still counts as a successful login, but no
            // user row is saved.
            if (info != null) {
                DBDaoFactory.getUserDao(this).save(info);
            }
            loginSuccess();
        } else {
            loginFailed();
        }
    }

    /**
     * The UI-thread annotation lets the background method finish the activity on the main thread.
     */
    @UiThread
    void loginSuccess() {
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    @UiThread
    void loginFailed() {
        UIHelper.showToast(LoginActivity.this, "再试一次吧~");
    }

    private void postLogin(final String mobile, final String pwd) {
        TaskCallback<String> callback = new SimpleTaskCallback<String>() {
            @Override
            public void onTaskStarted(String s, Bundle extras) {
                showProgressDialog();
            }

            @Override
            public void onTaskSuccess(String result, Bundle extras) {
                cancelProgressDialog();
                // A JSON reply means success. Other replies are plain codes: "-2" is an
                // unregistered number, "-5" a wrong password and "-3" an invalid number. Anything
                // else gets the generic failure toast.
                if (StringUtils.isJson(result)) {
                    saveUserInfo(result, pwd);
                    return;
                }
                if ("-2".equals(result)) {
                    UIHelper.showToast(LoginActivity.this, "该手机号未注册~");
                } else if ("-5".equals(result)) {
                    UIHelper.showToast(LoginActivity.this, "您输入的密码错误~");
                } else if ("-3".equals(result)) {
                    UIHelper.showToast(LoginActivity.this, "手机号不正确~");
                } else {
                    UIHelper.showToast(LoginActivity.this, "登录失败,请重试~");
                }
            }

            @Override
            public void onTaskFailure(Throwable error, Bundle extras) {
                cancelProgressDialog();
                UIHelper.showToast(LoginActivity.this, "网络错误,请检查网络并重试~");
            }
        };
        TaskQueue.getDefault().addSerially(getCallable(mobile, pwd), callback,
                this);
    }

    /**
     * Two requests run in order on the task thread. The GET reply is used as the base URL for the
     * login POST, and it is stored in preferences before the login request, whatever the login's
     * outcome.
     */
    private Callable<String> getCallable(final String mobile, final String pwd) {
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mobile);
                String server_url = AppClient.get(
                        "https://dis.lockads.example/getdisnum.ashx", params);

                SharePreferenceUtil spu = SharePreferenceUtil
                        .getInstance(LoginActivity.this);
                spu.setServerUrl(server_url);

                params.put("pwd", pwd);
                return AppClient.post(server_url + "/api/user/login.ashx", params);
            }
        };
    }

    private void showProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.show();
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued login tasks tied to this activity, and interrupts any running session save,
        // so that no callback touches the finished screen.
        TaskQueue.getDefault().cancelAll(this);
        BackgroundExecutor.cancelAll("save_user_info", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration that returns RESULT_OK closes this screen too, and passes RESULT_OK on to
        // its caller.
        if (resultCode == RESULT_OK && requestCode == REGISTER_CODE) {
            setResult(RESULT_OK);
            scrollToFinishActivity();
        }
    }
}
