/*
 * Concrete subclass of ApkManageActivity that binds its views and listeners and moves the
 * annotated methods onto the right threads. onCreate makes this instance's OnViewChangedNotifier
 * current, registers itself, runs the base onCreate, and then sets the layout. That setContentView
 * call fires onViewChanged, which fills the view fields, attaches the click handlers and finally
 * calls initViews. deleteSelectedApks and notifyDeleted are overridden to hand the base bodies to
 * BackgroundExecutor and to a main-looper Handler, which reach them through the static and private
 * super helpers. ApkManageIntentBuilder launches the screen from a Context or a support Fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApkManageActivity_ extends ApkManageActivity implements
        HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    // Let the posted tasks run the base implementations.
    static void callSuperNotifyDeleted(ApkManageActivity_ activity) {
        activity.superNotifyDeleted();
    }

    static void callSuperDeleteSelectedApks(ApkManageActivity_ activity) {
        activity.superDeleteSelectedApks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only around the base onCreate, so the registration below lands
        // on this instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the base onCreate, so the view fields are still null while that runs; this
        // call is what triggers onViewChanged.
        setContentView(R.layout.act_apk_manage);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so replacing the layout rebinds the fields and
        // runs initViews again.
        this.viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier_.notifyViewChanged(this);
    }

    public static ApkManageActivity_.ApkManageIntentBuilder intentFor(
            Context context) {
        return new ApkManageActivity_.ApkManageIntentBuilder(context);
    }

    public static ApkManageActivity_.ApkManageIntentBuilder intentFor(
            Fragment fragment) {
        return new ApkManageActivity_.ApkManageIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed exists only from SDK level 5, so on older levels key code 4 with no repeat
        // is routed to it here before the normal key handling.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        selectAllIcon = ((ImageView) hasViews.findViewById(R.id.iv_sel_all_apk));
        selectAllLayout = hasViews.findViewById(R.id.layout_sel_all_apk);
        listView = ((ListView) hasViews.findViewById(R.id.lv_apk_manage));
        // Each listener is attached only when its view was found, so a layout lacking that id
        // leaves the action unwired instead of throwing.
        if (selectAllLayout != null) {
            selectAllLayout
                    .setOnClickListener(new SelectAllClickListener(this));
        }
        {
            View view = hasViews.findViewById(R.id.tv_delete_apk);
            if (view != null) {
                view.setOnClickListener(new DeleteClickListener(this));
            }
        }
        if (listView != null) {
            listView.setOnItemClickListener(new ApkItemClickListener(this));
        }
        // Called last, after every field is assigned, because initViews uses listView.
        initViews();
    }

    public static class ApkManageIntentBuilder extends
            ActivityIntentBuilder<ApkManageIntentBuilder> {

        private android.support.v4.app.Fragment fragment_;

        public ApkManageIntentBuilder(Context context) {
            super(context, ApkManageActivity_.class);
        }

        public ApkManageIntentBuilder(
                android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ApkManageActivity_.class);
            // Keeping the fragment makes startForResult launch through it, so the result is
            // delivered to that fragment.
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

    @Override
    public void notifyDeleted() {
        // Posts DeleteDoneRunnable to the main handler, so the base notifyDeleted touches the
        // adapter on the UI thread even when the deletion's worker thread calls it.
        handler_.post(new DeleteDoneRunnable(this));
    }

    @Override
    public void deleteSelectedApks() {
        // Submits DeleteApkTask under id delete_apk, the id onDestroy cancels, and returns at
        // once; the base body runs on the executor.
        BackgroundExecutor.execute(new DeleteApkTask(this, "delete_apk", 0, ""));

    }

    /**
     * Private bridges to the base bodies, reached by the posted tasks through the static helpers.
     */
    private void superNotifyDeleted() {
        super.notifyDeleted();
    }

    private void superDeleteSelectedApks() {
        super.deleteSelectedApks();
    }

}
