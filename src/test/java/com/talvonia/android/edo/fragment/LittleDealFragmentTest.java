/*
 * Exercises the little-deal grid on the make-money tab's second page: each test logs a user in,
 * marks external storage as mounted, opens the grid and waits until the adapter holds the expected
 * count with at least one row laid out. One test grabs a deal, which takes it off the grid and
 * stores it in the wallpaper table, then shows that a deal already owned on the server is refused
 * once the local copy is gone. The other stores seven wallpapers for a separate user and shows the
 * grab button disabled. WallpaperDao is read directly to check what was saved.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The small deals of the make-money tab: deals 11-22, all started, shown ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class LittleDealFragmentTest {

    private static final String MOBILE = "13800000032";
    private Context context;
    private WallpaperDao dao;
    private ActivityController<MainActivity_> home;

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so every test runs with external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.login(context, MOBILE, "secret1");
        dao = DBDaoFactory.getWallpaperDao(context);
    }

    @After
    public void tearDown() {
        // home is assigned only in openLittleDeals, which every test calls.
        home.pause().stop().destroy();
    }

    private GridView openLittleDeals(int count) throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        GridView grid = ((PullToRefreshGridView) openPage(home.get(), R.id.home_tab_make_money, R.id.tab_1,
                R.id.gv_little_deal)).getRefreshableView();
        // The child-count check waits for layout as well as data, because tapFirst clicks
        // getChildAt(0).
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() > 0);
        return grid;
    }

    private Button tapFirst(GridView grid) {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The item click opens a dialog whose rub button is the grab action; it is returned
        // unclicked so the caller can read its state or click it.
        return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_rub);
    }

    @Test
    public void grabDownloadsAndSavesOrIsRefused() throws Exception {
        GridView grid = openLittleDeals(10);
        // a row reused for a deal without a colour keeps none of the earlier deal's
        View row = grid.getAdapter().getView(0, null, grid);
        ((Wallpaper) grid.getAdapter().getItem(1)).setColor1("");
        // Row 0 is first bound to deal 0, then reused for deal 1, whose colour is now empty; the
        // background must come out transparent, not deal 0's colour.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getAdapter().getView(1, row, grid).getBackground()).getColor());
        tapFirst(grid).performClick();
        // A successful grab drops the deal from the grid, 10 to 9, and saves exactly one
        // wallpaper, deal 11, for this mobile.
        await(() -> grid.getAdapter().getCount() == 9);
        assertEquals(1, dao.getCount(MOBILE));
        assertEquals(11, dao.findCanUse(MOBILE).get(0).getId());

        // deal 11 is this user's on the server already: listed again without the local copy, it is refused
        dao.deleteUsed(MOBILE, 11);
        // The refresh event reloads the list, so the deleted deal 11 is listed again and ten deals
        // show.
        EventBus.getDefault().post("refresh_app_data");
        await(() -> grid.getAdapter().getCount() == 10 && grid.getChildCount() > 0);
        tapFirst(grid).performClick();
        awaitToast(context.getString(R.string.can_not_rub));
        // The refused grab still takes the deal off the grid, yet nothing is saved locally.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(0, dao.getCount(MOBILE));
        // the next page brings the rest of the eleven left
        ((PullToRefreshGridView) home.get().findViewById(R.id.gv_little_deal)).setRefreshing();
        // setRefreshing loads the next page before the assertion runs: the 9 shown plus the
        // remaining deals make 11.
        assertEquals(11, grid.getAdapter().getCount());
    }

    @Test
    public void sevenStoredWallpapersStopTheGrab() throws Exception {
        // the wallpaper table outlives a test (DBHelper is a singleton): another user keeps the other tests apart
        String mobile = "13800000037";
        StandIn.login(context, mobile, "secret1");
        // Ids 101 to 107 stay clear of the deal ids the grid shows, and seven of them reach the
        // limit.
        for (int id = 1; id <= 7; id++) {
            Wallpaper w = new Wallpaper();
            w.setId(100 + id);
            w.setPhone(mobile);
            dao.save(w);
        }
        GridView grid = openLittleDeals(10);
        Button rub = tapFirst(grid);
        assertEquals(context.getString(R.string.rub_warn), rub.getText().toString());
        // At the limit the button shows the warning text and cannot be clicked.
        assertFalse(rub.isClickable());
    }
}
