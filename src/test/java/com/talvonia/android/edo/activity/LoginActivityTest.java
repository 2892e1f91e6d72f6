/*
 * Logs in through LoginActivity_, once from the home drawer and once for each kind of error. The
 * success path waits for the activity to finish and checks that no login traffic went over plain
 * http. It also checks the stored login state and the started ad fetch. It then hands the result
 * back to the home screen and watches for the EventBus event and the personal center that this
 * shows.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static com.talvonia.android.edo.activity.AccountSteps.startedServices;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This list is filled only inside the register and unregister pair around receiveResult.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StandIn.start();
        // Sets up the account that logs in; the error cases rely on the other numbers being
        // unknown to it.
        StandIn.user("13800000061", "secret1");
    }

    public void onEvent(String event) {
        events.add(event);
    }

    @Test
    public void logsInFromTheDrawer() throws Exception {
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity main = home.get();
        // The flag is set to true beforehand, so the assertion after login shows that logging in
        // turns it off.
        SharePreferenceUtil.getInstance(main).setLockScreen(true);
        main.findViewById(R.id.login).performClick();
        LoginActivity login = open(main, LoginActivity_.class);
        type(login, R.id.et_mobile, "13800000061");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login request completes asynchronously, and the activity finishing is the sign that
        // it went through.
        await(login::isFinishing);
        // the server's address and the password travel over https
        assertFalse(StandInServer.plain().contains("/getdisnum.ashx"));
        assertFalse(StandInServer.plain().contains("/api/user/login.ashx"));

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(User.isLogin(login));
        assertFalse(SharePreferenceUtil.getInstance(login).getLockScreen());
        assertTrue(startedServices().contains(LoadAdsService.class.getName()));

        EventBus.getDefault().register(this);
        try {
            // Handing the login's result to the home screen is what posts the login event and
            // shows the personal center.
            shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        } finally {
            // Unregisters even if delivery throws, so this test instance keeps no subscription
            // afterwards.
            EventBus.getDefault().unregister(this);
        }
        assertTrue(events.contains("login_success"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vs_personal_center).getVisibility());
        // The nick ends with the last four digits of the login number.
        assertEquals("用户0061", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        home.pause().stop().destroy(); // its EventBus subscription must not outlive the test
    }

    @Test
    public void refusesEachErrorWithItsToast() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.et_mobile, "13800000061");
        type(login, R.id.et_password, "");
        login.findViewById(R.id.btn_login).performClick();
        // Empty fields are refused on the spot, so the toast is read at once without waiting.
        assertEquals("手机号或密码不能为空~", ShadowToast.getTextOfLatestToast());

        String[][] cases = {{"13800000069", "secret1", "该手机号未注册~"}, {"13800000061", "wrong1", "您输入的密码错误~"},
                {"12345", "secret1", "手机号不正确~"}};
        for (String[] c : cases) {
            type(login, R.id.et_mobile, c[0]);
            type(login, R.id.et_password, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            // These errors come back from the server, so each toast is awaited.
            awaitToast(c[2]);
        }
        // No error case finishes the activity or leaves a user logged in.
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin(login));
    }
}
