/*
 * Wraps WeatherCityActivity. onCreate routes view-change listeners to this activity's notifier
 * while the parent's onCreate runs, then sets act_weather_city. Through the notifier,
 * onViewChanged binds the city field and the province list, adds a watcher that calls
 * afterTextChange after each edit, and then runs initViews. loadCityData runs the parent's body on
 * a background thread, and initData posts the parent's body to the main thread, so data can be
 * loaded away from the UI thread and handed back to it.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.MyEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that shows act_weather_city, binds its views and text watcher and moves work between threads.
 */
public final class WeatherCityActivity_ extends WeatherCityActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so anything posted through it runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so etCity and provinceList are null while the parent's
        // onCreate runs.
        setContentView(R.layout.act_weather_city);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WeatherCityActivity_.IntentBuilder_ intent(Context context) {
        return new WeatherCityActivity_.IntentBuilder_(context);
    }

    public static WeatherCityActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WeatherCityActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields stay null if their ids are missing from the layout.
        etCity = ((MyEditText) hasViews.findViewById(R.id.et_city));
        provinceList = ((ExpandableListView) hasViews.findViewById(R.id.province_list));
        {
            // The same et_city view is looked up again, as a TextView, only to attach the watcher.
            final TextView view = (TextView) hasViews.findViewById(R.id.et_city);
            if (view != null) {
                // The before and on callbacks do nothing; only afterTextChanged reaches the
                // activity.
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Called after each edit, so typing three characters calls afterTextChange
                        // three times.
                        WeatherCityActivity_.this.afterTextChange();
                    }
                });
            }
        }
        // Runs after both fields and the watcher are set up.
        initViews();
    }

    @Override
    void initData() {
        // Always posted, never run inline, so even a call made on the main thread runs after the
        // current message finishes.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WeatherCityActivity_.super.initData();
            }
        });
    }

    @Override
    void loadCityData() {
        // The task is named load_city_data, which is the id BackgroundExecutor can use to cancel
        // it; it has no delay and no serial queue.
        BackgroundExecutor.execute(new Task("load_city_data", 0, "") {
            @Override
            public void execute() {
                WeatherCityActivity_.super.loadCityData();
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<WeatherCityActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WeatherCityActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WeatherCityActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the result comes back to that fragment; otherwise it goes to the
            // context the builder was made from.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
