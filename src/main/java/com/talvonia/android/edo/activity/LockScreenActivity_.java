/*
 * Extends LockScreenActivity to bind the drawer, sliding panel, pager, tip group and message views
 * of act_lock, wire two taps, and move the wallpaper pager work between threads. onCreate
 * registers itself on a fresh notifier around the base onCreate and then sets the layout, which
 * makes onViewChanged bind the fields and call initViews. loadPagerView runs the base loader on a
 * background executor under the id load_lock_ad, and initPagerView posts the base method to the
 * main thread, so the loader may hand its wallpaper list over from the background.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.ui.lock.SlidingUpPanel;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, click handlers and thread switching for LockScreenActivity.
 */
public final class LockScreenActivity_
    extends LockScreenActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration below goes to this activity's own notifier, which is current only for the
        // base onCreate and is then replaced by the earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_lock);
    }

    /**
     * FragmentActivity's findViewById is generic on this SDK; this plain form implements HasViews.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload fires the notifier, so a new layout rebinds all fields and re-attaches
        // both click listeners before initViews runs again.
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

    public static LockScreenActivity_.IntentBuilder_ intent(Context context) {
        return new LockScreenActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        rightDrawer = hasViews.findViewById(R.id.right_drawer);
        mUpPanel = ((SlidingUpPanel) hasViews.findViewById(R.id.sliding_up_panel));
        tipsGroup = ((ViewGroup) hasViews.findViewById(R.id.screen_viewGroup));
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.screen_viewPager));
        bottomView = hasViews.findViewById(R.id.screen_bottom_view);
        lockMessage = ((TextView) hasViews.findViewById(R.id.tv_lock_screen_message));
        tvDrawer = ((TextView) hasViews.findViewById(R.id.tv_bottom_lock_drawer));
        // Each tap listener is attached only when its view exists, so a layout without tvDrawer or
        // lockMessage still binds the rest.
        if (tvDrawer != null) {
            tvDrawer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockScreenActivity_.this.onBottomDrawerClick();
                }

            });
        }
        if (lockMessage != null) {
            lockMessage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockScreenActivity_.this.onClickMsg();
                }

            });
        }
        initViews();
    }

    @Override
    public void initPagerView(final ArrayList<Wallpaper> wallpapers) {
        // The same list reference is handed to the base method later on the main thread, so
        // changes made to it before then are visible there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                LockScreenActivity_.super.initPagerView(wallpapers);
            }

        });
    }

    @Override
    public void loadPagerView() {
        // The id load_lock_ad lets BackgroundExecutor.cancelAll stop this load; delay 0 starts it
        // without waiting.
        BackgroundExecutor.execute(new Task("load_lock_ad", 0, "") {

            @Override
            public void execute() {
                LockScreenActivity_.super.loadPagerView();
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LockScreenActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LockScreenActivity_.class);
        }

    }

}
