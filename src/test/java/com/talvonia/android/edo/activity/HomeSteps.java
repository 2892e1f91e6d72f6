package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Steps of the home tests: the app's start (launcher intent -> SplashActivity_ -> MainActivity_) and waiting. */
final class HomeSteps {

    /** Starts the launcher activity as the system would. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity_.class, intent).setup().get();
    }

    /** The intent of the home screen the splash opens once its work is done. */
    static Intent awaitHome(Activity splash) throws InterruptedException {
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static final List<ActivityController<?>> homes = new ArrayList<>();

    /** The app's start up to the home screen. */
    static MainActivity home() throws InterruptedException {
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class, awaitHome(launch()));
        homes.add(home);
        return home.setup().get();
    }

    /**
     * Destroys the home screens, so none stays registered on the EventBus for the next test, and lets their background
     * work end, so that none of it posts to the main looper of the next test.
     */
    static void closeHomes() throws InterruptedException {
        for (ActivityController<?> home : homes) {
            home.pause().stop().destroy();
        }
        homes.clear();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }
}
