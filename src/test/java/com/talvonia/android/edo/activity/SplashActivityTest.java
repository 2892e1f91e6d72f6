/*
 * Drives the launcher activity under Robolectric against the StandIn server and checks which path
 * it takes from the stored account to the home screen. setUp calls StandIn.start() before every
 * test. Each test then seeds state (a logged-in user, a changed password, an emptied server, or
 * nothing), starts the splash with launch() and waits for home with awaitHome(). Only after that
 * does it check preferences, toasts and the services started or stopped. The preferences field
 * reads the same store the activity uses, so values set before launch() choose the path under
 * test.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.startedServices;
import static com.talvonia.android.edo.activity.HomeSteps.awaitHome;
import static com.talvonia.android.edo.activity.HomeSteps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.service.SubmitCoinsService;
import com.talvonia.android.edo.service.WelcomeDownService;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The launcher screen: welcome image, then the silent re-login and its outcomes, then home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * JUnit builds a new instance for each test method, so this context and the preferences below
     * are fetched again per test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values written here before launch() shape the startup; the expired-session test uses this by
     * overwriting the password.
     */
    private final SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void storedUserIsLoggedInAgainAndSaved() throws Exception {
        // Logging in first leaves a stored user in the preferences, so the splash has an account
        // to log in again silently.
        StandIn.login(context, "13800000001", "secret1");
        prefs.setNick("old nick");
        // An AdUsed row saved under the current uid gives the startup pending data; the last
        // assertion expects SubmitCoinsService to have been started for it.
        AdUsed unsent = new AdUsed();
        unsent.setUid(prefs.getUserId());
        DBDaoFactory.getAdUsedDao(context).save(unsent);
        Activity splash = launch();
        // The welcome image must already be in the view right after launch, before the activity
        // moves on to home.
        assertTrue(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable() != null);
        awaitHome(splash);
        // The nick must now be the one the server holds for this phone, so the "old nick" set
        // above has been replaced by the re-login answer.
        assertEquals(new org.json.JSONObject(StandInServer.userJson("13800000001")).getString("nick"), prefs.getNick());
        // The server URL is the per-user https host returned for this phone.
        assertEquals("https://u13800000001.server.example", prefs.getServerUrl());
        // Neither path may appear in StandInServer.plain() after the startup.
        assertFalse(StandInServer.plain().contains("/getdisnum.ashx"));
        assertFalse(StandInServer.plain().contains("/api/user/login.ashx"));
        // Reaching home must leave the splash finishing.
        assertTrue(splash.isFinishing());
        assertTrue(startedServices().contains(SubmitCoinsService.class.getName()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedWelcomeImageShowsOnTheNextStart() throws Exception {
        // External storage is reported as mounted so WelcomeDownService has somewhere to write the
        // image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name carries the hex 1E88E5, and the pixel check below expects exactly that
        // colour with full alpha.
        Intent fetch = new Intent(context, WelcomeDownService.class)
                .putExtra("wel_download_url", "http://img.server.example/img/welcome_1E88E5.png");
        // The service is run directly as create() then startCommand with start id 1, instead of
        // being started by the app.
        Robolectric.buildService(WelcomeDownService.class, fetch).create().startCommand(0, 1);
        // The download is done once the service has recorded a welcome path in the preferences.
        await(() -> prefs.getWelcomePath() != null);
        Activity splash = launch();
        ImageView image = (ImageView) splash.findViewById(R.id.iv_splash);
        // The NATIVE graphics mode on this test makes Robolectric decode real pixels, so pixel
        // (1,1) of the shown bitmap must be 0xFF1E88E5, the colour named in the download URL.
        assertEquals(0xFF1E88E5, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
        awaitHome(splash);
    }

    @Test
    public void expiredSessionWipesTheUserAndTurnsTheLockOff() throws Exception {
        StandIn.login(context, "13800000001", "secret1");
        // Overwriting the stored password with the MD5 of another string makes the silent login
        // fail the way an expired session does.
        prefs.setPwd(MD5Util.MD5("changed elsewhere"));
        Activity splash = launch();
        awaitHome(splash);
        // After the expired-session toast the user must be logged out, getLockScreen() must read
        // true, and the next stopped service must be CountTimeService_.
        assertEquals("数据已过期，请重新登录~", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin(context));
        assertTrue(prefs.getLockScreen());
        assertEquals(CountTimeService_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherAnswerToastsAndGoesHome() throws Exception {
        StandIn.login(context, "13800000001", "secret1");
        StandInServer.reset(); // the server no longer knows the user: "-2"
        // Any other answer leaves the user logged in and only shows the network toast.
        awaitHome(launch());
        assertEquals("网络出错，数据更新失败~", ShadowToast.getTextOfLatestToast());
        assertTrue(User.isLogin(context));
    }

    @Test
    public void noStoredUserGoesHome() throws Exception {
        // With no stored user no toast is shown and the server URL falls back to the plain http
        // host for uid 0.
        awaitHome(launch());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("http://u0.server.example", prefs.getServerUrl());
    }
}
