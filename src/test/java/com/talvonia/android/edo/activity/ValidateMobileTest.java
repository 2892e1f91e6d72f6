/*
 * Exercises the phone check screen, built through ValidateMobile_'s generated intent builder with
 * a mobile and a flag extra. Opening the screen sends a code, which the tests read back with
 * StandIn.code. The first test submits a wrong code, backs out of the leave prompt and then
 * submits the real code. The second opens with flag 2 and advances the main looper past the resend
 * countdown.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.submitCode;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The phone check after registering (flag 1): code sent on open, a wrong code, leaving early, the right code. */
@RunWith(RobolectricTestRunner.class)
public class ValidateMobileTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void validatesTheNewUsersPhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.login(context, "13800000064", "secret1");
        // Flag 1 with a logged-in user; setup() runs the whole lifecycle, and the code send starts
        // from it.
        ValidateMobile validate = Robolectric.buildActivity(ValidateMobile_.class,
                ValidateMobile_.intent(context).myMobile("13800000064").myFlag(1).get()).setup().get();
        // The code arrives on the server asynchronously, so the test polls until one exists for
        // this phone.
        await(() -> StandIn.code("13800000064") != null);

        // A code of "x" submitted through the menu item must give the wrong-code toast and keep
        // the screen open.
        type(validate, R.id.et_code, "x");
        shadowOf(validate).clickMenuItem(R.id.menu_submit);
        awaitToast("验证码好像有点不对~");

        // The up button does not leave at once but shows a confirm dialog; its negative button
        // must keep the activity alive.
        shadowOf(validate).clickMenuItem(android.R.id.home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(validate.isFinishing());

        // submitCode sends the code the server actually issued; success is recorded as
        // isValidate() in the preferences.
        submitCode(validate, "13800000064");
        assertTrue(SharePreferenceUtil.getInstance(validate).isValidate());
    }

    @Test
    public void passwordResetWaitsOutTheResendCountdown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Here the phone is only registered with StandIn.user, not logged in, to match the
        // password-reset flow of flag 2.
        StandIn.user("13800000065", "secret1");
        ValidateMobile validate = Robolectric.buildActivity(ValidateMobile_.class,
                ValidateMobile_.intent(context).myMobile("13800000065").myFlag(2).get()).setup().get();
        await(() -> StandIn.code("13800000065") != null);
        // Sixty-one seconds of main-looper time runs every delayed step of the resend countdown;
        // afterwards the screen must still be open and the verify button enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(validate.isFinishing());
        assertTrue(validate.findViewById(R.id.btn_verify).isEnabled());
    }
}
