/*
 * Checks that a phone number is registered so the password-reset flow can continue. Tapping the
 * next-step menu item validates the number's format, then queues a background task. That task
 * first fetches a server address, saves it to shared preferences, and then calls the user-check
 * endpoint on that address. A shared callback shows a non-cancelable spinner while the task runs.
 * On result "0" it opens ValidateMobile_ with the number and flag 2 and closes this screen; any
 * other result, or a failure, shows a toast. Tasks are queued with this activity as owner and
 * cancelled with it in onDestroy.
 */
package com.talvonia.android.edo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_reset_mobile)
public class ForgetPassword extends SwipeBackBaseActivity {

    /**
     * Passed to TaskCallable as the tag for every task this screen creates.
     */
    public static final String TAG = ForgetPassword.class.getSimpleName();

    /**
     * Read twice: once when the request is built, and again in onTaskSuccess. The number handed to
     * ValidateMobile_ is therefore the field's text at callback time.
     */
    @ViewById(R.id.et_reset_mobile) EditText mobile;

    /**
     * One callback instance serves every request from this screen. Each outcome closes the spinner
     * first, so the dialog opened in onTaskStarted never stays up.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>(){
        @Override
        public void onTaskStarted(String tag, Bundle args) {
            showProgressDialog();
        }

        @Override
        public void onTaskSuccess(String result, Bundle args) {
            cancelProgressDialog();
            // Writing "0".equals(result) keeps a null result from throwing; a null falls through
            // to the last branch's toast. Only "0" moves the flow on; "1" gets its own toast.
            if ("0".equals(result)) {
                ValidateMobile_.intent(ForgetPassword.this).myMobile(mobile.getText().toString()).myFlag(2).start();
                // Called only after ValidateMobile_ has been started, so the next screen is
                // already on its way when this one closes.
                scrollToFinishActivity();

            }
            else if ("1".equals(result)) {
                UIHelper.showToast(ForgetPassword.this, "该手机号没注册~");

            }
            else {
                UIHelper.showToast(ForgetPassword.this, "验证失败,请检查网络并重试~");
            }
        }

        @Override
        public void onTaskFailure(Throwable error, Bundle args) {
            cancelProgressDialog();
            UIHelper.showToast(ForgetPassword.this, "网络错误,请检查网络并重试~");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.fotget_pwd_title);

        // Built in onCreate, before the menu exists, so it is ready before any task can start. The
        // null checks in the helpers only matter if that ever changes.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在验证...");
        mProgressDialog.setIndeterminate(false);
        // Back cannot dismiss it, so only the callbacks close the dialog while a request is in
        // flight.
        mProgressDialog.setCancelable(false);
    }

    @AfterViews
    void initViews() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_step, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the tap, so super never sees the next-step item.
        if (item.getItemId() == R.id.menu_next_step) {
            doPostForget();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doPostForget() {
        String mobilePhone = mobile.getText().toString();
        // A number that fails StringUtils.isPhone sends nothing and only shows a toast.
        if (StringUtils.isPhone(mobilePhone)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("mobile", mobilePhone);
            // Passing this as the owner ties the task to the cancelAll(this) call in onDestroy.
            TaskQueue.getDefault().addSerially(getCallable("/api/user/isvaliduser.ashx", params), callback, this);
        } else {
            UIHelper.showToast(ForgetPassword.this, "请填写真实的手机号码~");
        }
    }

    // Looks up the server address first, stores it, then calls the API path on it
    private Callable<String> getCallable(final String path, final HashMap<String, Object> params){
        // The same params map goes to both requests below. The first request's whole reply is used
        // as a base URL, with the path appended directly. If either request throws, the exception
        // leaves call() and the callback's onTaskFailure handles it.
        return new TaskCallable<String>(TAG) {

            @Override
            public String call() throws Exception {
                String serUrl = AppClient.get("https://dis.service.example/getdisnum.ashx",params);
                // Saved before the second request, so the new address stays stored even if the
                // user check then fails.
                SharePreferenceUtil.getInstance(ForgetPassword.this).setServerUrl(serUrl);
                return AppClient.get(serUrl + path,params);
            }
        };
    }

    private ProgressDialog mProgressDialog;
    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void cancelProgressDialog() {
        // The isShowing check keeps cancel from running on a dialog that is not visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same owner object passed to addSerially, so this screen's queued work is
        // cancelled along with it.
        TaskQueue.getDefault().cancelAll(this);
    }
}
