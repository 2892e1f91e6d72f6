/*
 * Wraps LockDrawerFragment so that its lifecycle binds the fm_lock_drawer views: several text and
 * image fields, three image buttons, and three days of weather text and icons. onCreate reads the
 * weather_temp string and registers the fragment with its own OnViewChangedNotifier, which
 * onViewCreated fires. loadData runs its base version on a BackgroundExecutor thread, and initData
 * posts its base version to the main thread. Both are public and return at once.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, loads the string resource and switches threads for
 * LockDrawerFragment. act_lock declares it in the right drawer.
 */
public final class LockDrawerFragment_ extends LockDrawerFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped so that the next registration lands on viewNotifier. The
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate, so the base sees it set. The activity must already be
        // attached.
        weatherTemp = getActivity().getResources().getString(R.string.weather_temp);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // rootView is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view.
            rootView = inflater.inflate(R.layout.fm_lock_drawer, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups during the base teardown already get null.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No click listeners are set here. The method only assigns fields and then calls
        // initViews.
        tvBrand = ((TextView) hasViews.findViewById(R.id.tv_lock_ad_brand));
        tvDetail = ((TextView) hasViews.findViewById(R.id.tv_lock_ad_detail));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_shouyi_time));
        tvTips = ((TextView) hasViews.findViewById(R.id.tv_shouyi_juli));
        tvMsg = ((TextView) hasViews.findViewById(R.id.tv_screen_drawer_msg));
        btnCall = ((ImageButton) hasViews.findViewById(R.id.ibtn_lock_call));
        btnBuyOrLook = ((ImageButton) hasViews.findViewById(R.id.ibtn_lock_buy_or_look));
        btnShare = ((ImageButton) hasViews.findViewById(R.id.ibtn_lock_share));
        tvToday = ((TextView) hasViews.findViewById(R.id.tv_weather_today));
        tvTomorrow = ((TextView) hasViews.findViewById(R.id.tv_weather_tomorrow));
        tvAfter = ((TextView) hasViews.findViewById(R.id.tv_weather_after_tomorrow));
        ivToday = ((ImageView) hasViews.findViewById(R.id.iv_weather_today));
        ivTomorrow = ((ImageView) hasViews.findViewById(R.id.iv_weather_tomorrow));
        ivAfter = ((ImageView) hasViews.findViewById(R.id.iv_weather_after_tomorrow));
        // Called after every field is assigned.
        initViews();
    }

    @Override
    public void initData(final Wallpaper wallpaper) {
        // The base initData runs on the UI thread after the current message, with the wallpaper
        // passed as given.
        handler.post(new Runnable() {

            @Override
            public void run() {
                LockDrawerFragment_.super.initData(wallpaper);
            }

        });
    }

    @Override
    public void loadData() {
        // The base loadData runs off the UI thread under the id "lock_data_init". Nothing it loads
        // is ready when this call returns.
        BackgroundExecutor.execute(new Task("lock_data_init", 0, "") {

            @Override
            public void execute() {
                LockDrawerFragment_.super.loadData();
            }

        });
    }

}
