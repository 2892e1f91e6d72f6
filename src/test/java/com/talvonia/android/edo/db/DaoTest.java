/*
 * Tests three DAOs on the shared DBHelper database: wallpaper queries by phone, flag and time,
 * user coin arithmetic, and AdUsed rows keyed by uid. setUp empties all three tables first, so
 * counts in each test start from zero. The ad helper builds Wallpaper rows through the same JSON
 * parser the app uses and fixes the phone to "138" and the use time to 2.
 */
package com.talvonia.android.edo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvonia.android.edo.db.dao.AdUsedDao;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.UserDao;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.model.Wallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest
{
    /**
     * Filled again in setUp for every test.
     */
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // DBHelper is a process-wide singleton: start each test from empty tables
        for(String table : new String[]{"talvonia_userinfo", "talvonia_wallpaper", "ad_used"})
            DBHelper.getInstance(context).openDatabase().delete(table, null, null);
    }

    /**
     * Only id and setTime come from the JSON; the caller's flag decides which queries return the
     * row.
     */
    private static Wallpaper ad(int id, int flag, String setTime)
    {
        Wallpaper w = Wallpaper.parseJsonArray("[{\"id\":" + id + ",\"setTime\":\"" + setTime + "\"}]").get(0);
        w.setPhone("138");
        w.setFlag(flag);
        w.setUseTime(2);
        return w;
    }

    @Test
    public void wallpaperQueriesFilterByFlagAndDate()
    {
        WallpaperDao dao = DBDaoFactory.getWallpaperDao(context);
        // Two rows are stored with flags 0 and 1 and an empty setTime. Two pushed ads with flag -1
        // go through saveAds, one dated before and one after the cutoff used below.
        dao.save(ad(1, 0, ""));
        dao.save(ad(2, 1, ""));
        dao.saveAds(Arrays.asList(ad(3, -1, "2026-01-01 08:00:00"), ad(4, -1, "2026-03-01 08:00:00")));
        // Only ad 3, dated January, comes back for a February cutoff; ad 4, dated March, is left
        // out.
        List<Wallpaper> pushed = dao.getAds("138", "2026-02-01 00:00:00");
        assertEquals(1, pushed.size());
        assertEquals(3, pushed.get(0).getId());
        // findCanUse returns 2 of the four rows for phone 138 and none for an unknown phone such
        // as 139.
        assertEquals(2, dao.findCanUse("138").size());
        assertEquals(1, dao.getCount("138"));
        // getAdsIds joins the pushed ids with a trailing comma each, giving "3,4,".
        assertEquals("3,4,", dao.getAdsIds("138"));
        // isColumnExist is false for pushed ad 3 but true for row 2, which was stored with flag 1.
        assertFalse(dao.isColumnExist("138", 3));
        assertTrue(dao.isColumnExist("138", 2));
        assertEquals(0, dao.findCanUse("139").size());
        // updateOpenTime(phone, 9, 3) changes ad 3's use time from 2 to 9, read back through
        // getAds.
        dao.updateOpenTime("138", 9, 3);
        assertEquals(9, dao.getAds("138", "2026-02-01 00:00:00").get(0).getUseTime());
    }

    @Test
    public void userCoinsArithmetic()
    {
        UserDao dao = DBDaoFactory.getUserDao(context);
        UserInfo info = new UserInfo();
        info.setPhone("138");
        // Starting values: wealth 10 and total 5.
        info.setWealth(10);
        info.setTotal(5);
        dao.save(info);
        // addCoins("138", 3) raises the total from 5 to 8 and records 3 as pmoney.
        dao.addCoins("138", 3);
        UserInfo income = dao.findInCome("138");
        assertEquals(8, income.getTotal());
        assertEquals(3, income.getPmoney());
        // The wealth check fits addCoins having raised wealth to 13: updateWealth then takes 15,
        // leaving -2, and records 15.
        dao.updateWealth("138", 15);
        assertEquals(-2, dao.findUserInfo("138").getWealth());
        assertEquals(15, dao.findInCome("138").getRecord());
    }

    @Test
    public void adUsedKeyedByUid()
    {
        DBHelper helper = DBHelper.getInstance(context);
        // Running the 3-to-4 upgrade while ad_used already exists must not fail or lose the table.
        helper.onUpgrade(helper.openDatabase(), 3, 4); // an upgrade finds ad_used already there
        AdUsedDao dao = DBDaoFactory.getAdUsedDao(context);
        // Uid "1" is saved twice and "2" once, so findByUid("1") must return both of its rows.
        for(String uid : new String[]{"1", "1", "2"})
        {
            AdUsed used = new AdUsed();
            used.setUid(uid);
            used.setAdid(7);
            dao.save(used);
        }
        assertEquals(2, dao.findByUid("1").size());
        assertTrue(dao.isNotEmpty("2"));
        // a logged-out user has uid ""
        assertFalse(dao.isNotEmpty(""));
        // deleteAll clears every uid, so even "1" reads as empty afterwards.
        dao.deleteAll();
        assertFalse(dao.isNotEmpty("1"));
    }
}
