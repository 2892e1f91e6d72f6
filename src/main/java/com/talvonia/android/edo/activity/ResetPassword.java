/*
 * Sets a new password as the last step of a reset. The screen takes the new password twice, and
 * the mobile number and code arrive as intent extras. The complete menu item calls doPostReset,
 * which validates locally, hashes the password and queues a form post on TaskQueue. The callback
 * drives the progress dialog and finishes the screen only when the reply is exactly "0".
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
import com.talvonia.android.edo.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 重置密码页面
 */
@EActivity(R.layout.act_reset_password)
public class ResetPassword extends SwipeBackBaseActivity {
	public static final String TAG = ResetPassword.class.getSimpleName();

	private ProgressDialog mProgressDialog;

	/**
	 * Both extras are read from the starting intent under these keys and sent unchanged as the
	 * mobile and code parameters.
	 */
	@Extra("my_mobile")
	String myMobile;

	@Extra("my_code")
	String myCode;

	@ViewById(R.id.et_reset_pwd)
	EditText pwd;
	@ViewById(R.id.et_reset_pwd_confirm)
	EditText conPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(R.string.reset_password);
	}

	@AfterViews
	void initViews() {
		// The dialog is built after views are injected; the null checks in show and cancel cover
		// any earlier call.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在验证...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_complete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		if (item.getItemId() == R.id.menu_complete) {
			doPostReset();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * If validation fails, nothing is queued. Otherwise the password travels only as its MD5 hash
	 * under "newpwd".
	 */
	private void doPostReset() {
		String pwdStr = pwd.getText().toString();
		String confirmPassword = conPwd.getText().toString();
		if (verifyData(pwdStr, confirmPassword)) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("mobile", myMobile);
			paramsMap.put("newpwd", MD5Util.MD5(pwdStr));
			paramsMap.put("code", myCode);
			TaskQueue.getDefault().addSerially(getCallable(paramsMap),
					callback, this);
		}
	}

	private Callable<String> getCallable(final HashMap<String, Object> paramsMap) {
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				// The base address comes from User.getSerUrl, and the reset path is appended to
				// it.
				String url = User.getSerUrl(ResetPassword.this)
						+ "/api/user/resetpassword.ashx";
				return AppClient.post(url, paramsMap);
			}
		};
	}

	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			showProgressDialog();
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			cancelProgressDialog();
			// Only the exact string "0" counts as success; every other reply, including an empty
			// one, shows the failure toast and keeps the screen open.
			if ("0".equals(result)) {
				UIHelper.showToast(ResetPassword.this, "重置成功~");
				scrollToFinishActivity();
			} else {
				UIHelper.showToast(ResetPassword.this, "重置失败,请重试~");
			}
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			// A network failure only closes the dialog and shows a toast; the entered passwords
			// stay.
			cancelProgressDialog();
			UIHelper.showToast(ResetPassword.this, "网络错误,请检查网络并重试~");
		}
	};

	/**
	 * 显示progressDialog对话框
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	/**
	 * 关闭progressDialog对话框
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskQueue.getDefault().cancelAll(this);
	}

	/**
	 * These rules match registration: 6 to 16 characters, isPass, then an equality check. Only an
	 * isPass failure clears and focuses the password field.
	 */
	private boolean verifyData(String pwdStr, String conPwdStr) {
		if (StringUtils.isEmpty(pwdStr) || pwdStr.length() < 6) {
			UIHelper.showToast(this, "密码不足6位~");
		} else if (pwdStr.length() > 16) {
			UIHelper.showToast(this, "密码超过16位~");
		} else if (StringUtils.isPass(pwdStr) == false) {
			UIHelper.showToast(this, "密码格式不正确~");
			pwd.setText("");
			pwd.requestFocus();
		} else if (!pwdStr.equals(conPwdStr)) {
			UIHelper.showToast(this, "两次密码输入不一致");
		} else {
			return true;
		}
		return false;
	}
}
