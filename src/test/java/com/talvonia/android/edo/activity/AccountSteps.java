package com.talvonia.android.edo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the tests: type, read, wait for the stand-in's answer, open the screen an activity started or a home
 * page, find a home fragment, set the nick, submit the phone check's code, the services started, the coins broadcast,
 * Wi-Fi.
 */
public final class AccountSteps {

    /**
     * Runs the main looper in 10 ms steps while the app's worker threads talk to the stand-in, until the condition
     * holds (at most 1000 steps).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for the nick in the personal centre's dialog and confirms it. */
    public static void setNick(Activity main, String nick) {
        main.findViewById(R.id.vs_nick).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_nick)).setText(nick);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the code that the stand-in sent to the mobile into the phone check and submits it; the check closes. */
    public static void submitCode(Activity validate, String mobile) throws InterruptedException {
        await(() -> StandIn.code(mobile) != null);
        type(validate, R.id.et_code, StandIn.code(mobile));
        shadowOf(validate).clickMenuItem(R.id.menu_submit);
        await(validate::isFinishing);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the home screen's tab, then the page's tab in it, and waits for the page's view. */
    public static View openPage(Activity main, int homeTab, int pageTab, int viewId) throws InterruptedException {
        main.findViewById(homeTab).performClick();
        await(() -> main.findViewById(pageTab) != null);
        main.findViewById(pageTab).performClick();
        await(() -> main.findViewById(viewId) != null);
        return main.findViewById(viewId);
    }

    /** The home screen's fragment of this class, or null. */
    public static <T extends Fragment> T find(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The classes of the services that the app started since the last call (or since the list was cleared). */
    public static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    /** Whether the app has broadcast a gain of these coins. */
    public static boolean incomeBroadcast(int coins) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "com.talvonia.action.INCOMEADD_BROADCAST".equals(i.getAction()) && i.getIntExtra("add_coins", 0) == coins);
    }

    /** The device is on Wi-Fi. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The activity that {@code from} started last (for a result or not), created as the system would. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
