/*
 * Checks the my-wallpapers list on the make-money tab's third page, fed from two wallpapers that
 * setUp stores for the logged-in user: id 11 with flag 0 and id 1 with flag 1, each with two hours
 * of use and an end time far ahead. The single test steps through the item-click rules in order. A
 * set lock screen blocks the choice, an unlocked click asks for confirmation and stores the chosen
 * id, a click on the chosen item only shows a toast, and another item can then be chosen. It also
 * feeds ticks to LocalImgListAdapter and runs CountTimeService_ to check the countdown text, then
 * stores a third wallpaper and posts an event that reloads the list.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.talvonia.android.edo.ui.adapter.LocalImgListAdapter;
import com.talvonia.android.edo.util.SharePreferenceUtil;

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
import java.time.Duration;

/** My wallpapers, the third page of the make-money tab: the stored ads and the choice of the active one. */
@RunWith(RobolectricTestRunner.class)
public class LocalDealFragmentTest {

    private static final String MOBILE = "13800000033";
    private Context context;
    private WallpaperDao dao;
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.login(context, MOBILE, "secret1");
        dao = DBDaoFactory.getWallpaperDao(context);
        save(11, 0);
        save(1, 1);
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    /**
     * Every saved wallpaper belongs to MOBILE and lasts two hours; the flag is stored as given.
     */
    private void save(int id, int flag) {
        Wallpaper w = new Wallpaper();
        w.setId(id);
        w.setPhone(MOBILE);
        w.setUseTime(2);
        w.setFlag(flag);
        w.setEndTime("2030-01-01 00:00:00");
        dao.save(w);
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the confirm button queued on the main looper run before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingTheActiveWallpaperFollowsTheLockAndTheCurrentChoice() throws Exception {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        ListView list = (ListView) openPage(home.get(), R.id.home_tab_make_money, R.id.tab_2, R.id.lv_local_img);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The tip text is formatted with the number of stored wallpapers, 2.
        assertEquals(String.format(context.getString(R.string.local_deal_tips), 2),
                ((TextView) home.get().findViewById(R.id.tv_local_tips)).getText().toString());
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);

        prefs.setLockScreen(true);
        // A null view is enough for the list's item-click handling; with the lock screen set, the
        // click ends in a toast rather than a dialog.
        list.performItemClick(null, 0, 0);
        awaitToast(context.getString(R.string.lock_warn));

        prefs.setLockScreen(false);
        list.performItemClick(null, 0, 0);
        confirm();
        // Adapter order decides which id comes first, so the test reads it back rather than
        // assuming 11 or 1.
        int first = ((Wallpaper) list.getAdapter().getItem(0)).getId();
        assertEquals(first, prefs.getSelImgId());
        // the selected row, rebound to another wallpaper, gets no more ticks
        EventBus.getDefault().post("count_time_start"); // as the countdown service tells it
        LocalImgListAdapter adapter = (LocalImgListAdapter) list.getAdapter();
        // The row bound to position 0, the chosen one, is rebound to position 1; a tick of 61000
        // ms must then leave its count text empty.
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        adapter.onTick(61000);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_local_count_time)).getText().toString());

        // Clicking the wallpaper that is already chosen gives a toast, not a dialog.
        list.performItemClick(null, 0, 0);
        awaitToast(context.getString(R.string.getmoneying));

        list.performItemClick(null, 1, 1);
        confirm();
        assertEquals(((Wallpaper) list.getAdapter().getItem(1)).getId(), prefs.getSelImgId());
        // the active row shows the live countdown of its 2 hours
        Robolectric.buildService(CountTimeService_.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_local_count_time)).getText().toString().startsWith("01:59:5"));

        save(12, 0);
        // The third wallpaper is saved before the event, so the reload the event triggers counts
        // three.
        EventBus.getDefault().post("download_success");
        await(() -> list.getAdapter().getCount() == 3);
    }
}
