/*
 * Robolectric tests of what the application's onCreate leaves behind. The first checks that the
 * lock service was started. It then feeds crafted messages to the push agent's handlers and
 * watches preferences, started services, EventBus posts and started activities. The second hands
 * an exception to the default uncaught-exception handler on a worker thread, then checks the error
 * dialog and the crash log on external storage. AccountSteps.await advances the main looper while
 * it waits.
 */
package com.talvonia.android.edo;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvonia.android.edo.activity.CustomBrowserActivity_;
import com.talvonia.android.edo.service.LoadAdsService;
import com.talvonia.android.edo.service.LockService_;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.Constants;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's start (AppContext.onCreate) and the push handlers it registers. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /**
     * Robolectric has already created and started the application before each test, so its
     * start-up work is done here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Must stay public: EventBus finds handlers by this method name on a registered object, and
     * the posts collected here are checked against an exact list.
     */
    public void onEvent(String event) {
        events.add(event);
    }

    @Test
    public void startsTheLockAndHandlesPushMessages() {
        // startedServices drains the queue, so the later contains check sees only services started
        // after this line.
        assertTrue(startedServices().contains(LockService_.class.getName()));
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(app);
        PushAgent push = PushAgent.getInstance(app);

        // new ads: the fetch time is cleared and the ads are fetched
        prefs.setLastGetAdTime();
        // Stamping the fetch time first makes canGetAd false, so the true after the message proves
        // the handler cleared it.
        assertFalse(prefs.canGetAd());
        UMessage ads = new UMessage();
        ads.custom = "have_new_ads";
        push.getMessageHandler().dealWithCustomMessage(app, ads);
        assertTrue(prefs.canGetAd());
        assertTrue(startedServices().contains(LoadAdsService.class.getName()));

        // any other message is kept and announced
        EventBus.getDefault().register(this);
        try {
            UMessage text = new UMessage();
            text.custom = "今天有新的大买卖";
            push.getMessageHandler().dealWithCustomMessage(app, text);
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus even when
            // the handler throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("今天有新的大买卖", prefs.getLastMsg());
        assertEquals(List.of("have_new_message"), events);

        // a notification click opens its url in the browser screen
        UMessage click = new UMessage();
        click.url = "http://www.app-server.example/news";
        push.getNotificationClickHandler().openUrl(app, click);
        // Robolectric only records the started intent, so the test builds the browser activity
        // itself from that same intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomBrowserActivity_.class.getName(), opened.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(CustomBrowserActivity_.class, opened).setup().get();
        assertEquals(click.url, shadowOf((WebView) browser.findViewById(R.id.base_webview)).getLastLoadedUrl());
    }

    @Test
    public void crashIsLoggedAndReported() throws Exception {
        // Marks external storage as mounted so the crash log can be written under the SD root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The handler is called directly on a fresh thread rather than by throwing, so the test
        // JVM keeps running and the thread stays inspectable.
        Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        worker.start();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_error_message),
                ((TextView) report.findViewById(R.id.update_content)).getText().toString());
        File log = new File(AndroidUtils.getSDRoot(), Constants.LOG_DIR + "/crash.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));
        // If the handler left a looper running on the worker to show its dialog, quitting it lets
        // the thread end; the join below waits at most 5 s.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == worker) {
                looper.quit();
            }
        }
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
