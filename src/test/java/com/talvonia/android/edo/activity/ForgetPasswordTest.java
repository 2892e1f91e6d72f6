package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static com.talvonia.android.edo.activity.AccountSteps.submitCode;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: the phone, its check (ValidateMobile flag 2) and the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        StandIn.start();
        StandIn.user("13800000065", "secret1");
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private ForgetPassword openForget() {
        login.findViewById(R.id.tv_forget_password).performClick();
        return open(login, ForgetPassword_.class);
    }

    @Test
    public void resetsThePasswordAfterThePhoneCheck() throws Exception {
        ForgetPassword forget = openForget();
        type(forget, R.id.et_reset_mobile, "13800000065");
        shadowOf(forget).clickMenuItem(R.id.menu_next_step);
        // The phone screen finishes only after the server's answer, hence the wait.
        await(forget::isFinishing);
        // peek leaves the intent queued, so open below can still take it.
        Intent intent = shadowOf(forget).peekNextStartedActivity();
        assertEquals(2, intent.getIntExtra("my_flag", 0));
        ValidateMobile validate = open(forget, ValidateMobile_.class);

        submitCode(validate, "13800000065");
        ResetPassword reset = open(validate, ResetPassword_.class);

        // Each row holds password, confirmation and the expected toast: 3 characters, 17
        // characters, a space inside, and two different passwords.
        String[][] bad = {{"abc", "abc", "密码不足6位~"}, {"abcdefghijklmnopq", "abcdefghijklmnopq", "密码超过16位~"},
                {"new pass", "new pass", "密码格式不正确~"}, {"secret2", "secret3", "两次密码输入不一致"}};
        for (String[] c : bad) {
            type(reset, R.id.et_reset_pwd, c[0]);
            type(reset, R.id.et_reset_pwd_confirm, c[1]);
            shadowOf(reset).clickMenuItem(R.id.menu_complete);
            // Read right after the click with no wait, so these refusals are made on the main
            // thread before any request.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_reset_pwd, "secret2");
        type(reset, R.id.et_reset_pwd_confirm, "secret2");
        shadowOf(reset).clickMenuItem(R.id.menu_complete);
        awaitToast("重置成功~");
        assertTrue(reset.isFinishing());

        // Logging in with the new password on the original login screen shows the server stored
        // it; the login screen finishes on success.
        type(login, R.id.et_mobile, "13800000065");
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
    }

    @Test
    public void refusesAnUnknownOrBadPhone() throws Exception {
        ForgetPassword forget = openForget();
        type(forget, R.id.et_reset_mobile, "1380000");
        shadowOf(forget).clickMenuItem(R.id.menu_next_step);
        // Seven digits fail the local format check, so the toast appears at once.
        assertEquals("请填写真实的手机号码~", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_reset_mobile, "13800000069");
        shadowOf(forget).clickMenuItem(R.id.menu_next_step);
        // A well-formed but unregistered number needs the server's answer, hence the wait, and the
        // screen stays open.
        awaitToast("该手机号没注册~");
        assertFalse(forget.isFinishing());
    }
}
