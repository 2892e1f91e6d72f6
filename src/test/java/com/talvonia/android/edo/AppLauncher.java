package com.talvonia.android.edo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (not a test; surefire's default includes skip it):
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dpng=DIR]
 * Starts the server stand-in, points the http and https proxies at it, launches the app's launcher activity under Robolectric and
 * follows the activities it starts until the home screen (MainActivity_) shows, printing each screen; with -Dpng=DIR
 * it also saves a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
    /**
     * Compared with the simple class name of each screen.
     */
    private static final String HOME = "MainActivity_";

    @Test
    public void launch() throws Exception
    {
        StandInServer.log = true;
        int port = StandInServer.useAsProxy();
        System.out.println("stand-in on 127.0.0.1:" + port);

        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; if none exists, the loop below does not
        // run.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for(int screen = 1; intent != null; screen++)
        {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            boolean home = cls.getSimpleName().equals(HOME);
            // Cleared so the wait loop stops as soon as this screen starts another activity.
            intent = null;
            // run the main looper in 100 ms steps while the app's background work talks to the stand-in
            for(int step = 0; step < (home ? 40 : 300) && intent == null; step++)
            {
                Thread.sleep(home ? 100 : 50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if(!home)
                    intent = shadowOf(activity).getNextStartedActivity();
            }
            show(screen, activity);
            if(home)
                break;
            // An implicit intent has no component and cannot be built as the next screen, so the
            // run fails here.
            if(intent == null || intent.getComponent() == null)
                throw new AssertionError(cls.getSimpleName() + " started no activity; " + HOME + " not reached");
        }
        StandInServer.stop();
    }

    private static void show(int screen, Activity activity) throws Exception
    {
        // Prefers the support action bar's title when it exists and is set, since that is what the
        // screen displays.
        CharSequence title = activity.getTitle();
        if(activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null)
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName() + "  title: " + title);
        View root = activity.getWindow().getDecorView();
        texts(root);
        String dir = System.getProperty("png");
        // Skips screens not laid out yet, as Bitmap.createBitmap rejects zero width or height.
        if(dir != null && !dir.isEmpty() && root.getWidth() > 0 && root.getHeight() > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try(OutputStream out = new FileOutputStream(file))
            {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   png: " + file.getAbsolutePath());
        }
    }

    private static void texts(View view)
    {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if(!view.isShown())
            return;
        if(view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i));
    }
}
