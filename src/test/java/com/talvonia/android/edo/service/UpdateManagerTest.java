/*
 * Tests UpdateManager against the local test server. A failing update download must show a toast,
 * finish the activity registered with AppManager and start no install activity. CheckUpdate must
 * return a result for the server URL, then null for a path under it when called on the same
 * manager, so a failed check does not hand back the earlier result.
 */
package com.talvonia.android.edo.service;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** A failed update download: no install, a toast, and the app closes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void failedDownloadToastsAndExits() throws Exception {
        StandIn.start();
        // External storage is reported as mounted before the download starts, even though the
        // expected failure toast speaks of the memory card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering the activity with AppManager lets the failure path close it; the test then
        // waits for isFinishing.
        AppManager.getInstance().addActivity(activity);
        UpdateManager.newInstance(activity).updateDownload("http://img.server.example/apk/gone", "9.9");
        await(activity::isFinishing);
        assertEquals("抱歉,内存卡容量不足,更新失败~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedCheckAnswersNoEarlierResult() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        String serUrl = SharePreferenceUtil.getInstance(context).getServerUrl();
        UpdateManager manager = UpdateManager.newInstance(context);
        assertNotNull(manager.CheckUpdate("", serUrl));
        // The same manager that just returned a result now returns null, so no earlier answer is
        // reused.
        assertNull(manager.CheckUpdate("", serUrl + "/gone"));
    }
}
