/*
 * Runs sign-up as a three-page ViewFlipper flow driven by the next-step menu item. The isSecond
 * and isThree flags record how far the user has got, and nextStep reads them to decide whether to
 * validate the first page, advance, or submit. On submit, the fields are packed into JSON,
 * encrypted with an RSA public key and queued on TaskQueue. The queued task first fetches a server
 * base address for the mobile number, then posts the encrypted body there. The shared callback
 * drives the progress dialog. A JSON reply saves the session and opens mobile validation; an error
 * code shows a toast and rewinds to the first page.
 */
package com.talvonia.android.edo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.MyEditText;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.RSAUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.act_register)
public class RegisterActivity extends SwipeBackBaseActivity {
    /**
     * Passed to every TaskCallable this screen creates, so its tasks carry this tag.
     */
    public static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Built in onCreate, then shown and dismissed only by the task callback.
     */
    private ProgressDialog mProgressDialog;

    @ViewById(R.id.mobile_edit)
    MyEditText mobile;
    @ViewById(R.id.pwd_edit)
    MyEditText pwd;
    @ViewById(R.id.pwd_confirm)
    MyEditText conPwd;
    @ViewById(R.id.et_invite_code)
    MyEditText inviteCode;
    @ViewById(R.id.rg_select_sex)
    RadioGroup mGroup;
    @ViewById(R.id.regist_tip)
    TextView registTip;
    @ViewById(R.id.vf_reg)
    ViewFlipper mFlipper;
    /**
     * 性别
     */
    private int sex = -1;

    /**
     * isSecond turns true once the first page validates and the flipper moves on; isThree turns
     * true once a sex is chosen and it moves to the third page. registerError clears both flags.
     */
    private boolean isSecond = false;
    private boolean isThree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.register_now);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在注册...");
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while the request runs; only
        // cancelProgressDialog closes it.
        mProgressDialog.setCancelable(false);
    }

    @AfterViews
    void initViews() {
        // Html.fromHtml turns the anchor into a URLSpan over the link text; the block below
        // replaces that span.
        registTip.setText(Html.fromHtml("注册「疯狂锁屏」帐号，即表示你已阅读并同意接受「疯狂锁屏」的 <a href=\\http://app-site.example/><u>用户协议</u></a>。"));
        // Without a LinkMovementMethod, clickable spans in a TextView receive no taps.
        registTip.setMovementMethod(LinkMovementMethod.getInstance());
        // 将链接替换为打开用户协议页面的自定义样式
        CharSequence text = registTip.getText();
        // Only spanned text lets the link spans be read back and rebuilt.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) registTip.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            // The copy keeps the characters but drops every span, so the default URLSpan and its
            // click action are gone; each link range then gets MyURLSpan plus a text appearance.
            // Start and end are read from sp, because style no longer holds the old spans.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.MyTextAppearance);
                style.setSpan(textAppearanceSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            registTip.setText(style);
        }

        // These fades also play on the two showPrevious calls in registerError.
        mFlipper.setInAnimation(this, R.anim.fragment_fadein);
        mFlipper.setOutAnimation(this, R.anim.fragment_fadeout);

        // radio_btn_man sets sex to 0 and radio_btn_wman sets 1; any other id leaves sex
        // unchanged, so it stays at -1 until one of them is checked.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_btn_man) {
                    sex = 0;
                }
                if (checkedId == R.id.radio_btn_wman) {
                    sex = 1;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_step, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // Returning true marks the next-step item as handled; other items fall through to the base
        // activity.
        if (item.getItemId() == R.id.menu_next_step) {
            nextStep();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Three successful calls walk the whole flow. The first, with isSecond false, validates mobile
     * and both passwords, then flips to page two. The second, with sex 0 or 1, flips to page three
     * and sets isThree. The third submits. A call on page two with sex still -1 only shows a
     * toast.
     */
    private void nextStep() {
        if (isSecond == false) {
            String mobileStr = mobile.getText().toString();
            String pwdStr = pwd.getText().toString();
            String conPwdStr = conPwd.getText().toString();
            boolean valid = verifyData(mobileStr, pwdStr, conPwdStr);
            if (valid) {
                mFlipper.showNext();
                isSecond = true;
                // The keyboard is hidden through the confirm field, the last text field the first
                // page validates.
                AndroidUtils.hideSoftKeyboard(RegisterActivity.this, conPwd);
            }
        } else {
            if ((sex == 0 || sex == 1) && isThree) {
                doPostRegist();
            } else {
                if (sex == 0 || sex == 1) {
                    mFlipper.showNext();
                    isThree = true;
                } else {
                    UIHelper.showToast(this, "请选择性别~");
                }
            }
        }
    }

    /**
     * The password is sent only as its MD5 hash, the same hash later saved with the session. Any
     * exception thrown while building or encrypting the body is printed and nothing is queued, so
     * no dialog or toast appears.
     */
    private void doPostRegist() {
        String mobileStr = mobile.getText().toString();
        String pwdStr = pwd.getText().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobileStr);
            json.put("pwd", MD5Util.MD5(pwdStr));
            json.put("sex", sex);
            json.put("invCode", inviteCode.getText().toString());
            json.put("dvid", AndroidUtils.getPhoneIMEI(this));// 获取IMEI
            json.put("market", AndroidUtils.getMetaValue(this, "UMENG_CHANNEL"));
            // The whole JSON string is encrypted with a public key parsed from its XML RSAKeyValue
            // form.
            String regRsa = RSAUtils.encryptData(json.toString(), RSAUtils.decodePublicKeyFromXml("<RSAKeyValue><Modulus>s45g1xoTz8F2Ir0atah6WQK03UsD5xL/AU9zJrD6pjM8dUBCKqmXLZ4iGitB89pT2hwSeKKY7kV9cmfeYPPPFJzxvBCad0L3rG1+15zaEQeAA5wG1NPTqIJ9T9BV2IArUP+lCbdq00vJKu/couq2q5gMPn+IEuTM2Xk2hAv00dc=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>"));
            // The activity is the owner of this task, so cancelAll(this) in onDestroy can drop it.
            TaskQueue.getDefault().addSerially(getCallable(mobileStr, regRsa), callback, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two requests run in order inside one task. A GET with the mobile number returns the base
     * address, which is stored through setServerUrl. Then the encrypted body is posted to that
     * base plus the register path, and the raw reply string goes to the callback.
     */
    private Callable<String> getCallable(final String mobile, final String regRsa) {
        return new TaskCallable<String>(TAG) {

            @Override
            public String call() throws Exception {
                String disUrl = AppClient.get("https://dis.app-server.example/getdisnum.ashx?mobile=" + mobile);
                SharePreferenceUtil.getInstance(RegisterActivity.this).setServerUrl(disUrl);
                String url = disUrl + "/api/user/register.ashx";
                return AppClient.postData(url, regRsa);
            }
        };
    }

    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskStarted(String tag, Bundle extras) {
            showProgressDialog();
        }

        @Override
        public void onTaskSuccess(final String result, Bundle extras) {
            cancelProgressDialog();
            // A JSON reply means the account was created; any other reply is treated as an error
            // code.
            if (StringUtils.isJson(result)) {
                final boolean sessionSaved = SharePreferenceUtil.getInstance(RegisterActivity.this).saveUserSession(result, MD5Util.MD5(pwd.getText().toString()));
                Handler handler = new Handler(getMainLooper());
                // The follow-up runs 300 ms later on the main looper. If the session was saved but
                // the reply does not parse into a UserInfo, it returns before opening validation
                // or finishing. If the session was not saved, it still opens validation but sets
                // no RESULT_OK.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sessionSaved) {
                            UserInfo userInfo = UserInfo.parseJson(result);
                            if (userInfo == null) {
                                return;
                            }
                            DBDaoFactory.getUserDao(RegisterActivity.this).save(userInfo);
                            setResult(RESULT_OK);
                        }
                        ValidateMobile_.intent(RegisterActivity.this).myMobile(mobile.getText().toString()).myFlag(1).start();
                        scrollToFinishActivity();
                    }
                }, 300);
            } else {
                // "-3" means an invalid mobile, "-5" an already registered one and "-6" a region
                // that is not open yet; anything else gets a generic retry message. Every branch
                // rewinds via registerError.
                if ("-3".equals(result)) {
                    UIHelper.showToast(RegisterActivity.this, "您的手机号码不正确~");
                    registerError();
                } else if ("-5".equals(result)) {
                    UIHelper.showToast(RegisterActivity.this, "该手机号已注册哦~");
                    registerError();
                } else if ("-6".equals(result)) {
                    UIHelper.showToast(RegisterActivity.this, "Sorry!您所在的区域暂未开放，敬请期待~");
                    registerError();
                } else {
                    UIHelper.showToast(RegisterActivity.this, "注册失败,请重试~");
                    registerError();
                }
            }
        }

        @Override
        public void onTaskFailure(Throwable ex, Bundle extras) {
            // A network failure leaves the flipper on its current page, unlike the error-code
            // path.
            cancelProgressDialog();
            UIHelper.showToast(RegisterActivity.this, "网络错误,请检查网络并重试~");
        }
    };

    /**
     * Submitting only happens from the third page, so two showPrevious calls return to the first
     * page. Clearing both flags makes the next step validate that page again.
     */
    private void registerError() {
        mFlipper.showPrevious();
        mFlipper.showPrevious();
        isSecond = false;
        isThree = false;
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. For example,
     * five characters fail the length check, seventeen fail the 16 limit, and six to sixteen go on
     * to isPass. Only an isPass failure clears the password field; a mismatch moves no focus.
     */
    private boolean verifyData(String mobileStr, String pwdStr, String conPwdStr) {
        if (!StringUtils.isPhone(mobileStr)) {
            UIHelper.showToast(this, "请填写真实的手机号~");
            mobile.requestFocus();
        } else if (StringUtils.isEmpty(pwdStr) || pwdStr.length() < 6) {
            UIHelper.showToast(this, "密码不足6位~");
            pwd.requestFocus();
        } else if (pwdStr.length() > 16) {
            UIHelper.showToast(this, "密码超过16位~");
            pwd.requestFocus();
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
        // Cancels the tasks queued with this activity as owner.
        TaskQueue.getDefault().cancelAll(this);
    }

    /**
     * Drawn in the paint's link color with an underline; a tap opens the user agreement screen.
     */
    private class MyURLSpan extends ClickableSpan {

        MyURLSpan(String url) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            UserAgreementActivity_.intent(RegisterActivity.this).start();
        }

    }

}
