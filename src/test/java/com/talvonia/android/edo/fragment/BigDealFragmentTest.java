/*
 * Drives the big-deal gallery of the make-money tab against the StandIn server, which lists three
 * deals with different start times. openBigDeals builds the home screen and waits for three deals,
 * and tap selects one and waits for its grab dialog's button text. The first test covers the
 * start-time labels, a reminder alarm, a grab that stores a wallpaper, and a repeat grab the
 * server refuses. The second checks that a logged-out grab opens the login drawer. The third
 * checks that click counts reach the server when the tab is left. tearDown destroys the home
 * screen built by openBigDeals.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.ClickCountService;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The big deals of the make-money tab: deals 1 (started), 2 (starts within the hour) and 3 (in two days). */
@RunWith(RobolectricTestRunner.class)
public class BigDealFragmentTest {

    private static final String MOBILE = "13800000031";
    private Context context;
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        // Mounted external storage lets a grabbed deal's wallpaper be downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // home is only set by openBigDeals, so every test must call it.
        home.pause().stop().destroy();
    }

    private Gallery openBigDeals() throws InterruptedException {
        // The gallery is inflated only after the make-money tab is shown, and its adapter is
        // filled later, hence the two waits.
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        home.get().findViewById(R.id.home_tab_make_money).performClick();
        await(() -> home.get().findViewById(R.id.gallery_big_deal) != null);
        Gallery gallery = (Gallery) home.get().findViewById(R.id.gallery_big_deal);
        await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
        return gallery;
    }

    /** Taps a deal and waits for the grab dialog's button to read as the pattern says. */
    private Button tap(Gallery gallery, int position, String pattern) throws InterruptedException {
        // The item click needs the selected view, which appears only after the gallery has laid
        // out the new selection.
        gallery.setSelection(position);
        await(() -> gallery.getSelectedView() != null);
        gallery.performItemClick(gallery.getSelectedView(), position, position);
        // The button text is polled because it is set after the dialog opens and, for a deal not
        // yet started, changes with a countdown.
        Button rub = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_rub);
        await(() -> rub.getText().toString().matches(pattern));
        return rub;
    }

    @Test
    public void buttonFollowsTheStartTimeAndAGrabDownloadsOrIsRefused() throws Exception {
        StandIn.login(context, MOBILE, "secret1");
        Gallery gallery = openBigDeals();
        // a row reused for a deal without a colour keeps none of the earlier deal's
        View first = gallery.getAdapter().getView(0, null, gallery);
        ((Wallpaper) gallery.getAdapter().getItem(1)).setColor1("");
        // Binding deal 2, now without color1, into deal 1's row must leave a transparent
        // background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) gallery.getAdapter().getView(1, first, gallery).getBackground()).getColor());
        // Deal 3 (position 2) shows a fixed label; deal 2 (position 1) shows an hh:mm:ss
        // countdown.
        tap(gallery, 2, "即将开抢");
        ShadowDialog.getLatestDialog().dismiss();
        tap(gallery, 1, "\\d\\d:\\d\\d:\\d\\d 后开抢");
        ShadowDialog.getLatestDialog().dismiss();
        // its row's alarm button: a reminder 2 minutes before the start
        gallery.getSelectedView().findViewById(R.id.iv_btn_big).performClick();
        // Choosing the first item of the alarm dialog must show the success toast and leave an
        // alarm scheduled with the AlarmManager.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("设置成功");
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Grabbing deal 1 removes it from the gallery, leaving 2, and stores one usable wallpaper
        // for this phone.
        tap(gallery, 0, context.getString(R.string.i_want_rub)).performClick();
        WallpaperDao dao = DBDaoFactory.getWallpaperDao(context);
        await(() -> gallery.getAdapter().getCount() == 2);
        assertEquals(1, dao.findCanUse(MOBILE).size());
        // no wallpaper was in use and the lock screen is on: the grabbed one is put in use
        assertEquals(1, SharePreferenceUtil.getInstance(context).getSelImgId());

        // the server gave deal 1 to this user already: without the local copy it is listed again, and refused
        dao.deleteUsed(MOBILE, 1);
        // This row view is passed back in after the reload so the adapter reuses it.
        View row = gallery.getAdapter().getView(0, null, gallery); // the row bound last
        EventBus.getDefault().post("refresh_app_data");
        await(() -> gallery.getAdapter().getCount() == 3);
        ImageView state = (ImageView) gallery.getAdapter().getView(0, row, gallery).findViewById(R.id.iv_big_deal_state);
        // The state image's bitmap must still be usable when the row is bound again.
        assertFalse(((BitmapDrawable) state.getDrawable()).getBitmap().isRecycled()); // reused after the reload
        tap(gallery, 0, context.getString(R.string.i_want_rub)).performClick();
        // The refusal toast shows, the deal leaves the gallery again, and no usable wallpaper
        // remains, since the local copy was deleted above.
        awaitToast(context.getString(R.string.can_not_rub));
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(0, dao.findCanUse(MOBILE).size());
    }

    @Test
    public void grabNeedsALogin() throws Exception {
        // The server URL is pointed at the host for an empty uid, the state of a logged-out user.
        SharePreferenceUtil.getInstance(context).setServerUrl("http://" + StandInServer.userHost(""));
        Gallery gallery = openBigDeals();
        DrawerLayout drawer = (DrawerLayout) home.get().findViewById(R.id.main_drawer_layout);
        View login = home.get().findViewById(R.id.navigation_drawer);
        // The drawer is closed without animation so that its opening after the grab is what the
        // test sees.
        drawer.closeDrawer(login, false);
        tap(gallery, 0, context.getString(R.string.i_want_rub)).performClick();
        awaitToast("请先注册或登录才能使用哦~");
        // Robolectric draws no frames: the drawer's slide is stepped by hand
        await(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(login);
        });
        // The grab dialog must have been closed when the drawer opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clickCountsReachAdstatWhenTheScreenIsLeft() throws Exception {
        StandIn.login(context, "13800000038", "secret1");
        Gallery gallery = openBigDeals();
        // Deal 3 is tapped twice, so two clicks are counted for it and none for deal 1.
        for (int i = 0; i < 2; i++) {
            tap(gallery, 2, "即将开抢");
            ShadowDialog.getLatestDialog().dismiss();
        }
        // leaving the make-money tab sends the shown deal page's counts
        home.get().findViewById(R.id.home_tab_my_wallet).performClick();
        Intent service;
        // Started services come out in order; the loop skips the others until ClickCountService.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ClickCountService.class.getName()));
        // The service is run directly, and its upload must reach the server as two clicks for deal
        // 3.
        Robolectric.buildService(ClickCountService.class, service).create().startCommand(0, 1);
        await(() -> StandInServer.clicks(3) == 2);
        assertEquals(0, StandInServer.clicks(1));
    }
}
