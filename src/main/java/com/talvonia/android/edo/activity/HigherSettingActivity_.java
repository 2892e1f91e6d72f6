/*
 * The screen actually runs as this subclass, which binds views, wires click handlers and moves the
 * annotated methods onto the right threads. onCreate registers it with a view notifier, so the
 * setContentView call at its end fires onViewChanged. That method looks up each view field,
 * attaches click listeners and finally calls setupViews. The two UI-thread methods repost to a
 * main-looper Handler, and the two background methods wrap the parent logic in BackgroundExecutor
 * tasks that share one id. HigherSettingIntentBuilder starts the screen from a Context or a
 * support Fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HigherSettingActivity_
    extends HigherSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that setContentView fires once the content is in place.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier as the current static one while the parent onCreate
        // runs, then restores the previous one, so anything registering during onCreate attaches
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must follow super.onCreate, because setupViews, reached through onViewChanged, reads the
        // settings field that the parent onCreate assigns.
        setContentView(R.layout.act_higher_setting);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify, so view binding runs whichever way the content is set.
     */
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

    public static HigherSettingActivity_.HigherSettingIntentBuilder builderFor(Context context) {
        return new HigherSettingActivity_.HigherSettingIntentBuilder(context);
    }

    public static HigherSettingActivity_.HigherSettingIntentBuilder builderFor(android.support.v4.app.Fragment supportFragment) {
        return new HigherSettingActivity_.HigherSettingIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case  KeyEvent.KEYCODE_BACK:
                // Below API level 5 the first back press, ignoring auto-repeats, is turned into
                // onBackPressed here; the key still goes on to super afterwards.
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
        // Every field is filled before setupViews runs at the end, since setupViews calls methods
        // on them straight away.
        apkSizeText = ((TextView) hasViews.findViewById(R.id.tv_apk_size));
        smartFlowTips = ((TextView) hasViews.findViewById(R.id.tv_smart_flow_tips));
        preventKillLayout = ((View) hasViews.findViewById(R.id.layout_prevent_kill));
        hideStatusBarCheck = ((SwitchButton) hasViews.findViewById(R.id.hide_status_bar_check));
        preventKillCheck = ((SwitchButton) hasViews.findViewById(R.id.prevent_kill_check));
        cacheNumText = ((TextView) hasViews.findViewById(R.id.tv_cache_num));
        higherSettingTips = ((TextView) hasViews.findViewById(R.id.tv_higher_setting_tips));
        {
            View view = hasViews.findViewById(R.id.layout_delete_apk);
            // A view missing from the layout is skipped rather than failing, so that row simply
            // gets no click handler.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HigherSettingActivity_.this.openApkManage();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_smart_flow);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HigherSettingActivity_.this.openSmartControl();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_clear_cache);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HigherSettingActivity_.this.showClearCacheDialog();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_colse_syslock);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HigherSettingActivity_.this.openDeveloperOrLockSettings();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_setting_xiaomi);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HigherSettingActivity_.this.openAutoLaunchSettings();
                    }

                }
                );
            }
        }
        // Runs last so every field and click listener is already in place.
        setupViews();
    }

    @Override
    public void showCacheInfo(final CharSequence cacheNum, final CharSequence apkSize) {
        // Posts even when already on the main thread, so the update runs on a later loop turn
        // rather than immediately.
        handler.post(new Runnable() {


            @Override
            public void run() {
                HigherSettingActivity_.super.showCacheInfo(cacheNum, apkSize);
            }

        }
        );
    }

    @Override
    public void showCacheCleared() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                HigherSettingActivity_.super.showCacheCleared();
            }

        }
        );
    }

    @Override
    public void loadCacheData() {
        // Queues the parent method on BackgroundExecutor with id "setting_load_data" and no delay;
        // onDestroy cancels by that id.
        BackgroundExecutor.execute(new Task("setting_load_data", 0, "") {


            @Override
            public void execute() {
                HigherSettingActivity_.super.loadCacheData();
            }

        }
        );
    }

    @Override
    public void clearCache() {
        // Shares the size-count id, so cancelAll in onDestroy also covers a clear in progress.
        BackgroundExecutor.execute(new Task("setting_load_data", 0, "") {


            @Override
            public void execute() {
                HigherSettingActivity_.super.clearCache();
            }

        }
        );
    }

    /**
     * Intent builder for this screen; when it is built from a Fragment, results go back to that
     * fragment.
     */
    public static class HigherSettingIntentBuilder
        extends ActivityIntentBuilder<HigherSettingActivity_.HigherSettingIntentBuilder>
    {

        private android.support.v4.app.Fragment fragment;

        public HigherSettingIntentBuilder(Context context) {
            super(context, HigherSettingActivity_.class);
        }

        public HigherSettingIntentBuilder(android.support.v4.app.Fragment fragment) {
            // The fragment's activity supplies the Context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), HigherSettingActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Routing through the fragment delivers onActivityResult to the fragment rather than
            // only to its host activity.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
