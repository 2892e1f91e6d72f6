/*
 * Changes the signed-in user's password. Tapping the submit menu item validates the three fields,
 * then queues a network task that posts the stored mobile number with MD5 hashes of the old and
 * new passwords. The callback shows a progress dialog while the task runs and maps the server's
 * text reply. A reply of "0" saves the new hash locally and closes the screen, "1" reports a wrong
 * old password, and anything else a generic failure. Tasks queued with this activity are cancelled
 * when it is destroyed.
 */
package com.talvonia.android.edo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_change_password)
public class ChangePassword extends SwipeBackBaseActivity {

    public static final String TAG = ChangePassword.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    @ViewById(R.id.et_old_pwd)
    EditText oldPwd;
    @ViewById(R.id.et_new_pwd)
    EditText newPwd;
    @ViewById(R.id.et_new_pwd_confirm)
    EditText conPwd;

    @AfterViews
    void initViews() {
        setActionBar(R.string.change_password);
        // Built once the views are bound and not cancelable by the user, so it stays up until the
        // callback cancels it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在修改...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit) {
            doPostChange();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doPostChange() {
        final String oldPass = oldPwd.getText().toString();
        final String pass = newPwd.getText().toString();
        final String conPass = conPwd.getText().toString();

        // The callback closes over pass, so on success the new password is taken from the value
        // read at submit time, not from the field.
        TaskCallback<String> callback = new SimpleTaskCallback<String>() {
            @Override
            public void onTaskStarted(String tag, Bundle extras) {
                showProgressDialog();
            }

            @Override
            public void onTaskSuccess(String result, Bundle extras) {
                cancelProgressDialog();
                if ("0".equals(result)) {
                    UIHelper.showToast(ChangePassword.this, "修改成功~");
                    // Stores the MD5 of the new password, the same form that was sent as newpwd.
                    SharePreferenceUtil.getInstance(ChangePassword.this).setPwd(MD5Util.MD5(pass));
                    scrollToFinishActivity();
                } else if ("1".equals(result)) {
                    UIHelper.showToast(ChangePassword.this, "旧密码错误,修改失败~");
                } else {
                    UIHelper.showToast(ChangePassword.this, "修改失败,请重试~");
                }
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                cancelProgressDialog();
                UIHelper.showToast(ChangePassword.this, "网络错误,请检查网络重试~");
            }
        };

        if (verifyData(oldPass, pass, conPass)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", SharePreferenceUtil.getInstance(this).getMobile());
            params.put("pwd", MD5Util.MD5(oldPass));
            params.put("newpwd", MD5Util.MD5(pass));
            // The activity is passed along with the task so the cancelAll(this) call in onDestroy
            // can reach it.
            TaskQueue.getDefault().addSerially(getCallable(params), callback, this);
        }
    }

    private Callable<String> getCallable(final Map<String, Object> params) {
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                // The endpoint path is appended to the server base that User.getSerUrl returns for
                // this context.
                String url = User.getSerUrl(ChangePassword.this) + "/api/user/changepassword.ashx";
                return AppClient.post(url, params);
            }
        };
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast: old password
     * present, new password 6 to 16 characters, accepted by StringUtils.isPass, then equal to the
     * confirmation. For example, a 5-character new password fails at the length check before its
     * format is tested, and a 17-character one fails at the upper bound.
     */
    private boolean verifyData(final String oldPass, final String pass, final String conPass) {
        if (StringUtils.isEmpty(oldPass)) {
            UIHelper.showToast(this, "请输入旧密码~");
            oldPwd.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(pass) || pass.length() < 6) {
            UIHelper.showToast(this, "密码不足6位~");
            newPwd.requestFocus();
            return false;
        }
        if (pass.length() > 16) {
            UIHelper.showToast(this, "密码超过16位~");
            newPwd.requestFocus();
            return false;
        }
        if (!StringUtils.isPass(pass)) {
            UIHelper.showToast(this, "密码格式不正确~");
            // Only a format failure clears the new password field; the length failures leave the
            // text as typed.
            newPwd.setText("");
            newPwd.requestFocus();
            return false;
        }
        // A mismatch shows a toast but moves no focus and clears nothing.
        if (!pass.equals(conPass)) {
            UIHelper.showToast(this, "两次密码输入不一致");
            return false;
        }
        return true;
    }

    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void cancelProgressDialog() {
        // Checking isShowing makes a call while the dialog is hidden do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued work tied to this activity so its callbacks do not run against a destroyed
        // screen.
        TaskQueue.getDefault().cancelAll(this);
    }
}
