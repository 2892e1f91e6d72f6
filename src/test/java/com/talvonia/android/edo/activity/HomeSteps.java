package com.talvonia.android.edo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps of the home tests: the app's start (launcher intent -> SplashActivity_ -> MainActivity_) and waiting. */
final class HomeSteps {

    /** Runs the main looper in 50 ms steps (so delayed posts run too) until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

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

    /** Destroys the home screens, so none stays registered on the EventBus for the next test. */
    static void closeHomes() {
        for (ActivityController<?> home : homes) {
            home.pause().stop().destroy();
        }
        homes.clear();
    }
}
