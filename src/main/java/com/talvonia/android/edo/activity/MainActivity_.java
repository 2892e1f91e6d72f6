/*
 * Extends MainActivity to bind the drawer, navigation view, home tab group and four new-item
 * badges of act_main, then call initViews. onCreate registers this activity on its own notifier
 * around the base onCreate and sets the layout afterwards, which makes onViewChanged run.
 * loadUserFace and updateWelcome run their base methods on a background executor, and setUserFace
 * posts its base method to the main thread, so a face loaded in the background is applied on the
 * UI thread.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.UserFace;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the drawer, the tab group and the badges of MainActivity, then runs
 * initViews; it also moves the avatar and welcome-image work to the right thread.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Registration goes to viewNotifier, which is current only until the base onCreate returns
        // and the previous notifier is restored.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, which has already read the stored user that initViews uses.
        setContentView(R.layout.act_main);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload fires viewNotifier, so replacing the layout rebinds all seven fields and
        // runs initViews again.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        // Builder for an intent targeting MainActivity_, so the started screen gets these
        // bindings.
        return new MainActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case  KeyEvent.KEYCODE_BACK:
                // Below SDK 5 the back key becomes onBackPressed on its first press only, with
                // repeats ignored; on later SDKs nothing extra happens, and every case still falls
                // through to super.onKeyDown.
                if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.main_drawer_layout));
        // A layout missing any of these ids leaves that field null; no listeners are attached
        // here.
        drawerView = ((View) hasViews.findViewById(R.id.navigation_drawer));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.home_radio_button_group));
        newMakeMoney = ((TextView) hasViews.findViewById(R.id.new_makemoney_push_img));
        newExtraGain = ((TextView) hasViews.findViewById(R.id.new_extragain_push_img));
        newDiscover = ((TextView) hasViews.findViewById(R.id.new_discover_push_img));
        newExchange = ((TextView) hasViews.findViewById(R.id.new_exchange_push_img));
        // Runs after every field is bound, since initViews uses them all.
        initViews();
    }

    @Override
    public void setUserFace(final UserFace uf) {
        // The same UserFace reference reaches the base method later on the main thread; this call
        // returns before it runs.
        handler.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setUserFace(uf);
            }

        }
        );
    }

    @Override
    public void loadUserFace() {
        // Runs under the id that onDestroy cancels.
        BackgroundExecutor.execute(new Task("main_load_user_face", 0, "") {


            @Override
            public void execute() {
                MainActivity_.super.loadUserFace();
            }

        }
        );
    }

    @Override
    public void updateWelcome(final String welUrl) {
        // welUrl is captured and passed unchanged to the base updateWelcome on a background thread
        // with no delay; the call returns at once.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                MainActivity_.super.updateWelcome(welUrl);
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

    }

}
