/*
 * Drives the app sign-in page of the home screen's extra-gain tab against the StandIn server.
 * setUp starts the server, reports external storage as mounted and logs in one phone. The first
 * test follows a row through download, install and open, until the sign-in's coins are broadcast
 * and the reloaded row reports the app installed. The second starts with a wrong password so the
 * list comes back empty, then restores it and refreshes. Both tests assign the home controller,
 * which tearDown destroys.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.incomeBroadcast;
import static com.talvonia.android.edo.activity.AccountSteps.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.DownloadAppActivity_;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** App sign-in, the second page of the extra-gain tab: the CPA apps, each downloaded, installed and opened. */
@RunWith(RobolectricTestRunner.class)
public class AppSigninFragmentTest {

    private static final String MOBILE = "13800000035";
    private Context context;
    /**
     * tearDown calls this without a null check, so every test must build the home screen.
     */
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        // The download needs mounted external storage to have somewhere to save the APK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.login(context, MOBILE, "secret1");
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    @Test
    public void rowOpensTheAppThatIsDownloadedInstalledAndOpenedForTheSignin() throws Exception {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        // openPage switches to the extra-gain tab and its second page and returns the
        // pull-to-refresh list.
        ListView list = ((PullToRefreshListView) openPage(home.get(), R.id.home_tab_extra_gain, R.id.tab_1,
                R.id.lv_app_signin)).getRefreshableView();
        // Two app rows plus the header and footer rows the pull-to-refresh list adds.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
        // The list request must appear neither in plain() nor in passwordInUrl().
        assertFalse(StandInServer.plain().contains("/cpa/downlist")); // it carries the password
        assertFalse(StandInServer.passwordInUrl().contains("/cpa/downlist"));

        // Position 1 is the first app row, just under the header.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DownloadAppActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityController<DownloadAppActivity_> page = Robolectric.buildActivity(DownloadAppActivity_.class, intent).setup();
        Button button = (Button) page.get().findViewById(R.id.btn_download_app);
        assertEquals(context.getString(R.string.download_app), button.getText().toString());

        // A tap downloads the APK; when done, the button reads as open_app and an install intent
        // for the saved file is started.
        button.performClick();
        await(() -> button.getText().toString().equals(context.getString(R.string.open_app)));
        Intent install = shadowOf(page.get()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.reader.apk", install.getData().getLastPathSegment());

        // Registering the package with the shadow PackageManager makes it installed; pause and
        // resume let the page check that again before the open tap.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.reader";
        shadowOf(context.getPackageManager()).installPackage(installed);
        page.pause().resume();
        button.performClick();
        // the sign-in is counted: the coins come back and the list reloads
        await(() -> incomeBroadcast(20));
        // After the reload the same two rows are listed, and row 1 now reports its app as
        // installed.
        await(() -> list.getAdapter().getCount() == 2 + 2 && ((APPModel) list.getAdapter().getItem(1)).isInstall());
        // The download page is destroyed here; tearDown only handles the home screen.
        page.pause().stop().destroy();
    }

    @Test
    public void rowsOfARefreshReplaceTheEmptyView() throws Exception {
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);
        // The real password is kept so it can be put back before the refresh.
        String pwd = prefs.getPwd();
        prefs.setPwd("wrong"); // the stand-in answers no list
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        PullToRefreshListView pull = (PullToRefreshListView) openPage(home.get(), R.id.home_tab_extra_gain, R.id.tab_1,
                R.id.lv_app_signin);
        // The empty view sits beside the list in the same parent, not inside it.
        View empty = ((View) pull.getParent()).findViewById(R.id.noDataContainer);
        await(() -> empty.getVisibility() == View.VISIBLE);

        prefs.setPwd(pwd);
        // A refresh with the real password fills the list with two rows plus header and footer,
        // and the empty view must be gone.
        pull.setRefreshing();
        await(() -> pull.getRefreshableView().getAdapter().getCount() == 2 + 2);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
