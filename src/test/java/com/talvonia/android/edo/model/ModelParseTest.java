/*
 * Checks two JSON list parsers of the model layer. Wallpaper's DAO-aware parse must drop entries
 * already stored for the phone, stamp the phone on the rest and return an empty list for text that
 * is not JSON. APPModel's parse must flag an entry as installed only when its package is present
 * on the device, and set the mobile on every entry.
 */
package com.talvonia.android.edo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvonia.android.edo.db.DBHelper;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.db.dao.WallpaperDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelParseTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wallpaperParseDropsStoredDeals()
    {
        // Rows from earlier tests would count as stored ids, so the table is emptied first.
        DBHelper.getInstance(context).openDatabase().delete("talvonia_wallpaper", null, null);
        WallpaperDao dao = DBDaoFactory.getWallpaperDao(context);
        Wallpaper stored = Wallpaper.parseJsonArray("[{\"id\":5}]").get(0);
        stored.setPhone("138");
        dao.save(stored);
        // Id 5 is already stored for phone "138", so only id 6 comes back, carrying that phone.
        List<Wallpaper> list = Wallpaper.parseJsonArray(dao, "138", "[{\"id\":5},{\"id\":6}]");
        assertEquals(1, list.size());
        assertEquals(6, list.get(0).getId());
        assertEquals("138", list.get(0).getPhone());
        // Text that is not JSON yields an empty list instead of an exception.
        assertTrue(Wallpaper.parseJsonArray(dao, "138", "oops").isEmpty());
    }

    @Test
    public void appModelMarksOnlyInstalledApps()
    {
        // The test app's own package counts as installed; the second package does not exist on the
        // device.
        List<APPModel> apps = APPModel.parseJsonArray(context,
                "[{\"packageName\":\"" + context.getPackageName() + "\"},{\"packageName\":\"no.such.app\"}]", "138");
        assertTrue(apps.get(0).isInstall());
        assertFalse(apps.get(1).isInstall());
        assertEquals("138", apps.get(1).getMobile());
    }
}
