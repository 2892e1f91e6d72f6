/*
 * Wraps SplashActivity so that its image field is bound and its thread-bound methods run where
 * they need to. onCreate routes view-change listeners to this activity's own notifier while the
 * parent's onCreate runs, then sets act_splash. Each setContentView overload fires that notifier,
 * which calls onViewChanged. goHome and updateDataError are re-posted to the main looper after two
 * seconds. checkUpdateAdUsed and saveUserInfo run the parent's body on BackgroundExecutor.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the welcome image of SplashActivity and moves its background and delayed
 * calls to the right thread.
 */
public final class SplashActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so delayed calls run on the UI thread whichever thread scheduled
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the parent's onCreate runs, registrations go to this activity's notifier; the
        // notifier returned here is the one that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from landing on
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so welcome is still null while the parent's onCreate runs.
        setContentView(R.layout.act_splash);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        welcome = ((ImageView) hasViews.findViewById(R.id.iv_splash));
        // The login check starts only once the image view is bound.
        initViews();
    }

    @Override
    public void goHome() {
        // The parent's goHome runs 2000 ms after this call, on the main thread, not at once.
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.goHome();
            }

        }
        , 2000L);
    }

    @Override
    public void updateDataError() {
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.updateDataError();
            }

        }
        , 2000L);
    }

    @Override
    public void checkUpdateAdUsed() {
        // Runs the parent's body off the main thread. With an empty id and serial and no delay,
        // the task is not named and not queued behind other serial tasks.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                SplashActivity_.super.checkUpdateAdUsed();
            }

        }
        );
    }

    @Override
    public void saveUserInfo(final String result) {
        // result is final so that the background task hands the same string to the parent.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                SplashActivity_.super.saveUserInfo(result);
            }

        }
        );
    }

    /**
     * Its intent targets SplashActivity_, so the wrapper is what gets started, not the base
     * activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

    }

}
