/*
 * Verifies a phone number by code. Opening the screen sends an SMS code request and starts a
 * 60-second resend countdown. The buttons resend the SMS code or ask for a voice code, each with
 * its own countdown. The submit menu posts the typed code, and a "0" reply runs the step chosen by
 * myFlag. In the binding flows (flag 1 or 3), leaving before success goes through a confirmation
 * dialog. The overridden scrollToFinishActivity and the dialog work together to enforce this.
 */
package com.talvonia.android.edo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_validate_mobile)
public class ValidateMobile extends SwipeBackBaseActivity {
	/**
	 * Tag for the queued request callables.
	 */
	public static final String TAG = ValidateMobile.class.getSimpleName();

	@ViewById(R.id.btn_verify)
	Button btnVerify;
	@ViewById(R.id.et_code)
	EditText etCode;
	@Extra("my_mobile")
	String myMobile;
	/**
	 * Picks the flow and is also sent to the server as "flag": 2 leads to password reset, while 1
	 * and 3 are binding flows that warn before leaving.
	 */
	@Extra("my_flag")
	int myFlag;
	@ViewById(R.id.bind_mobile_tip)
	TextView bindTip;
	@ViewById(R.id.btn_voice_verify)
	Button btnVoice;
	
	/**
	 * Not cancelable, so the user cannot dismiss it while a verify request is pending.
	 */
	private ProgressDialog mProgressDialog;
	private CountDownTimer codeTimer;
	private CountDownTimer voiceTimer;
	private AlertDialog mDialog;
	private boolean validateSuccess = false;	//是否绑定成功
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.validate_mobile);
    }
    
	/**
	 * The first SMS code is requested as soon as the views exist, so the countdown starts without
	 * a tap.
	 */
	@AfterViews
    void initViews() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在验证...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", myMobile);
		params.put("type", 0);
		params.put("flag", myFlag);
		String url = "/api/user/getverifycode.ashx";
		TaskQueue.getDefault().addSerially(getCallable(url, params), sendCodeCallback, this);
		waitCode();
    }
	
	@Click(R.id.btn_verify)
	void getCodeAgain() {		
		// Stays grey and disabled until the code countdown's onFinish restores it.
		btnVerify.setBackgroundResource(R.drawable.btn_fill_normal_gray);
		btnVerify.setEnabled(false);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", myMobile);
		params.put("type", 0);
		params.put("flag", myFlag);
		String url = "/api/user/getverifycode.ashx";
		TaskQueue.getDefault().addSerially(getCallable(url, params), sendCodeCallback, this);
		waitCode();
	}
	
	@Click(R.id.btn_voice_verify)
	void getVoiceCode() {
		btnVoice.setBackgroundResource(R.drawable.btn_fill_normal_gray);
		btnVoice.setEnabled(false);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", myMobile);
		// type 1 asks for a voice call, where the SMS requests use type 0.
		params.put("type", 1);
		params.put("flag", myFlag);
		String url = "/api/user/getverifycode.ashx";
		TaskQueue.getDefault().addSerially(getCallable(url, params), sendCodeCallback, this);
		waitVoice();
		
	}
	
	private void waitVoice() {
		// Counts 60 s in 1 s ticks, shown by integer division: 59,400 ms left shows 59. Only the
		// tick under 2000 ms, about one second left, can raise the leave prompt.
		voiceTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;
				btnVoice.setText(String.format("(%1$d)后重发", seconds));
				// only the binding flows ask whether to leave; the others just wait for onFinish
				if (millisUntilFinished < 2000 && (myFlag == 1 || myFlag == 3)) {
					warnBindDialog();
				}
			}

			@Override
			public void onFinish() {
				btnVoice.setText(getString(R.string.get_voice_code));
				btnVoice.setBackgroundResource(R.drawable.btn_fill_light);
				btnVoice.setEnabled(true);
			}
		};
		voiceTimer.start();
		UIHelper.showToast(this, "验证码正在穿越~");
	}

	/**
	 * Send-code replies are ignored. The countdown has already started whatever the request's
	 * outcome.
	 */
	final TaskCallback<String> sendCodeCallback = new SimpleTaskCallback<String>(){

		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {			
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
						
		}
		
	};
	
	/**获取验证码倒计时*/
	private void waitCode() {
		// Also rewrites the tip text each second, and onFinish puts back the default tip.
		codeTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished/1000;
				bindTip.setText(String.format("验证码已发送到您的手机上，如果没有收到，可在%1$d秒后重新获取。", seconds));
				btnVerify.setText(String.format("(%1$d)获取验证码", seconds));
				// only the binding flows ask whether to leave; the others just wait for onFinish
				if(millisUntilFinished < 2000 && (myFlag == 1 || myFlag == 3)){
					warnBindDialog();
				}
			}

			@Override
			public void onFinish() {
				btnVerify.setText(getString(R.string.get_code));
				btnVerify.setBackgroundResource(R.drawable.btn_fill_light);
				btnVerify.setEnabled(true);
				bindTip.setText(getString(R.string.validate_code_tip));
			}
		};
		codeTimer.start();
		UIHelper.showToast(this, "验证码正在穿越~");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_submit) {
			// Submitting only queues the request; the result arrives in validateCallback.
			doPostValidate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void doPostValidate() {
		String code = etCode.getText().toString();
		// An empty code shows a toast and sends nothing.
		if(verifyCode(code)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", myMobile);
			params.put("code", code);
			params.put("flag", myFlag);
			String url = "/api/user/verifymobile.ashx";
			TaskQueue.getDefault().addSerially(getCallable(url, params), validateCallback, this);
		}
	}
	
	/**
	 * A reply of "0" means verified, and "-7" gets the wrong-code toast. Any other reply or a
	 * network failure leaves the user on the screen.
	 */
	final TaskCallback<String> validateCallback = new SimpleTaskCallback<String>(){

		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			showProgressDialog();
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			cancelProgressDialog();
			if("0".equals(result)) {
				// The flag must be set before scrollToFinishActivity, because the override closes
				// the screen only once validateSuccess is true.
				validateSuccess = true;
				doValidateSuccess();
				scrollToFinishActivity();
			} else if("-7".equals(result)) {
				UIHelper.showToast(ValidateMobile.this, "验证码好像有点不对~");
			} else {
				UIHelper.showToast(ValidateMobile.this, "验证失败，你可以先离开稍后再验证~");
			}
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			cancelProgressDialog();
			UIHelper.showToast(ValidateMobile.this, "网络错误,你可以先离开稍后再验证~");
		}
		
	};
	
	/**
	 * Flag 2 opens the password reset with the mobile and the entered code. Flags 1 and 3 record
	 * the validation in preferences, and 3 also reports RESULT_OK to the caller. Other flags do
	 * nothing here.
	 */
	private void doValidateSuccess() {
		if(myFlag == 2) {
			ResetPassword_.intent(this).myMobile(myMobile).myCode(etCode.getText().toString()).start();
		} else if(myFlag == 1){
			SharePreferenceUtil.getInstance(this).setValidate();
		} else if(myFlag == 3) {
			SharePreferenceUtil.getInstance(this).setValidate();
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * Joins the user's server base URL with the path and returns the raw response body. Any thrown
	 * exception reaches onTaskFailure.
	 */
	private Callable<String> getCallable(final String url, final Map<String, Object> params) {
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				String serUrl = User.getSerUrl(ValidateMobile.this) + url;
				return AppClient.post(serUrl, params);
			}
		};
	}
	
	private boolean verifyCode(String code) {
		if(StringUtils.isEmpty(code)) {
			UIHelper.showToast(this, "请输入验证码~");
			return false;
		}
		return true;
	}

	private void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Only a showing dialog is cancelled, so this is harmless when the task failed before showing
	 * it.
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
	
	/**
	 * These calls go straight to the swipe-back layout and not through the overridden
	 * scrollToFinishActivity, so they close the screen without re-entering this method.
	 */
	private void warnBindDialog() {
		if(myFlag != 1 && myFlag != 3) {
			getSwipeBackLayout().scrollToFinishActivity();
			return ;
		}
		
		// Built once and reused. "继续验证" has no listener, so it only dismisses the dialog.
		if(mDialog == null) {
			mDialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您还有没有完成手机验证，稍后可以在“个人中心”中重新验证。\n是否现在离开？")
				.setPositiveButton("离开", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSwipeBackLayout().scrollToFinishActivity();
					}
				})
				.setNegativeButton("继续验证", null)
				.create();
		}
		mDialog.show();
	}
	
	@Override
	public void scrollToFinishActivity() {
		// Before success, every close through this method turns into the leave check.
		if(validateSuccess) {
			super.scrollToFinishActivity();
		} else {
			warnBindDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both timers are cancelled so their ticks cannot touch views after destruction.
		// voiceTimer is still null if no voice code was requested.
		TaskQueue.getDefault().cancelAll(this);
		if(codeTimer != null) {
			codeTimer.cancel();
		}
		if(voiceTimer != null) {
			voiceTimer.cancel();
		}
	}
}
