/*
 * Robolectric tests of registration, which starts from the login screen and moves through a
 * three-page ViewFlipper. setUp grants READ_PHONE_STATE, clicks register on the login screen and
 * takes the register screen that click started. fillAllPages walks the pages in order:
 * credentials, then gender, which is refused until chosen, then the invite code, where the last
 * next-step click submits. page() reads the flipper's index so each step can check where the
 * screen stands. After the submit, a successful registration finishes the screen, while a refusal
 * toasts and returns it to page 0.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static com.talvonia.android.edo.activity.AccountSteps.setNick;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.model.User;
import com.talvonia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity register;

    @Before
    public void setUp() {
        StandIn.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The permission is granted before the register click, so the registration flow has it
        // from the start.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.findViewById(R.id.btn_register_now).performClick();
        register = open(login, RegisterActivity_.class);
    }

    /**
     * Returns 0, 1 or 2 for the credentials, gender and invite-code pages.
     */
    private int page() {
        return ((ViewFlipper) register.findViewById(R.id.vf_reg)).getDisplayedChild();
    }

    /**
     * Leaves the invite code empty, and its final next-step click sends the registration. The
     * caller then awaits either finishing or the refusal toast.
     */
    private void fillAllPages(String mobile) throws Exception {
        type(register, R.id.mobile_edit, mobile);
        type(register, R.id.pwd_edit, "secret1");
        type(register, R.id.pwd_confirm, "secret1");
        shadowOf(register).clickMenuItem(R.id.menu_next_step);
        assertEquals(1, page());
        shadowOf(register).clickMenuItem(R.id.menu_next_step);
        // With no gender chosen, next step only toasts, and the page does not move.
        assertEquals("请选择性别~", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.radio_btn_wman).performClick();
        shadowOf(register).clickMenuItem(R.id.menu_next_step);
        assertEquals(2, page());
        type(register, R.id.et_invite_code, "");
        shadowOf(register).clickMenuItem(R.id.menu_next_step);
    }

    @Test
    public void registersAndOpensThePhoneCheck() throws Exception {
        TextView tip = (TextView) register.findViewById(R.id.regist_tip);
        Spanned text = (Spanned) tip.getText();
        // Invokes the first clickable span in the tip directly; it should open the user agreement.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        assertEquals(UserAgreementActivity_.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        fillAllPages("13800000062");
        await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(User.isLogin(register));
        assertFalse(StandInServer.plain().contains("/getdisnum.ashx")); // the server's address comes over https
        // Registration then starts the phone check with the new number. my_flag defaults to 0
        // here, so reading 1 proves the extra was set.
        Intent validate = shadowOf(register).getNextStartedActivity();
        assertEquals(ValidateMobile_.class.getName(), validate.getComponent().getClassName());
        assertEquals("13800000062", validate.getStringExtra("my_mobile"));
        assertEquals(1, validate.getIntExtra("my_flag", 0));

        // just registered, the user changes the nick in the personal centre
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity main = home.get();
        // The nick change goes to the server, and the stored user JSON is checked right after.
        setNick(main, "新用户");
        awaitToast("修改成功~");
        assertTrue(StandInServer.userJson("13800000062").contains("\"nick\":\"新用户\""));
        // Takes the home screen through pause, stop and destroy to end its lifecycle within this
        // test.
        home.pause().stop().destroy();
    }

    @Test
    public void checksTheFieldsAndShowsTheServersRefusal() throws Exception {
        // Each row holds a mobile, a password, its confirmation and the expected toast: a 7-digit
        // mobile, a 3-character password, then a mismatched confirmation.
        String[][] bad = {{"1380000", "secret1", "secret1", "请填写真实的手机号~"}, {"13800000063", "abc", "abc", "密码不足6位~"},
                {"13800000063", "secret1", "secret2", "两次密码输入不一致"}};
        for (String[] c : bad) {
            type(register, R.id.mobile_edit, c[0]);
            type(register, R.id.pwd_edit, c[1]);
            type(register, R.id.pwd_confirm, c[2]);
            shadowOf(register).clickMenuItem(R.id.menu_next_step);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A local check that fails leaves the flipper on the credentials page.
            assertEquals(0, page());
        }

        // The number is registered beforehand, so the submit is refused as already registered and
        // the flipper goes back to page 0.
        StandIn.user("13800000063", "secret1");
        fillAllPages("13800000063");
        awaitToast("该手机号已注册哦~");
        assertEquals(0, page());
        // The home (up) menu item finishes the screen.
        shadowOf(register).clickMenuItem(android.R.id.home);
        assertTrue(register.isFinishing());
    }
}
