/*
 * Tests SharePreferenceUtil on Robolectric's application. It covers the fields of the chosen ad
 * and their reset, saving a user session from JSON and clearing it, exit, and the click, lock and
 * last-get-ad counters.
 */
package com.talvonia.android.edo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.talvonia.android.edo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilTest
{
    private final SharePreferenceUtil util = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void adSelectionKeepsSetTimeWhenNullAndClears()
    {
        // -2 is the selected id when no ad is chosen; clearAdUsed returns to it.
        assertEquals(-2, util.getSelImgId());
        assertTrue(util.setAdUsing(7, 3600000L, "2026-01-01 08:00:00", "#ff0000", "/sd/a.jpg"));
        // A null set time keeps the earlier "2026-01-01 08:00:00", while id, use time, colour and
        // image take ad 8's values.
        assertTrue(util.setAdUsing(8, 7200000L, null, "#00ff00", "/sd/b.jpg"));
        assertEquals(8, util.getSelImgId());
        assertEquals(7200000L, util.getUseTime());
        assertEquals("/sd/b.jpg", util.getPhotoImg());
        assertEquals("#00ff00", util.getLockColor());
        assertEquals("2026-01-01 08:00:00", util.getAdSetTime());
        util.clearAdUsed();
        assertEquals(-2, util.getSelImgId());
        // After clearing, the use time reads 0 and the photo path reads null.
        assertEquals(0, util.getUseTime());
        assertNull(util.getPhotoImg());
    }

    @Test
    public void sessionSaveClearAndExit()
    {
        assertFalse(util.getLockScreen());
        // A message that is not JSON gives false, and User.isLogin only turns true after the valid
        // save that follows.
        assertFalse(util.saveUserSession("not json", "x"));
        assertTrue(util.saveUserSession("{\"mobile\":\"13800000000\",\"uid\":\"42\",\"nick\":\"bo\",\"validate\":true}", "md5"));
        assertTrue(User.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals("42", util.getUserId());
        assertEquals("md5", util.getPwd());
        assertTrue(util.isValidate());
        util.clearUserSession();
        // Clearing leaves mobile and uid as empty strings, not null.
        assertEquals("", util.getMobile());
        assertEquals("", util.getUserId());
        util.saveUserSession("{\"mobile\":\"13800000000\"}", "md5");
        util.setAdUsing(3, 1000L, null, null, "/p");
        // exit logs the user out, turns lock screen on (false at the start of this test) and drops
        // the ad chosen just before, so the selected id is -2 again.
        util.exit();
        assertFalse(User.isLogin(RuntimeEnvironment.getApplication()));
        assertTrue(util.getLockScreen());
        assertEquals(-2, util.getSelImgId());
    }

    @Test
    public void countersRiseAndClear()
    {
        util.setClickInfo();
        util.setClickInfo();
        util.addLockNum();
        // Two setClickInfo calls give 2. clearClick below also resets the lock count to 0.
        assertEquals(2, util.getClickInfo());
        assertEquals(1, util.getLockNum());
        util.clearClick();
        assertEquals(0, util.getClickInfo());
        assertEquals(0, util.getLockNum());
        // canGetAd is true before any time is recorded and false right after setLastGetAdTime.
        assertTrue(util.canGetAd());
        util.setLastGetAdTime();
        assertFalse(util.canGetAd());
    }
}
