/*
 * Concrete subclass of AppSigninActivity that fills its extras and views and puts the annotated
 * work on the right threads. onCreate makes this instance's OnViewChangedNotifier current,
 * registers itself, and copies the my_mobile and my_pass extras into fields before the base
 * onCreate. It then sets the layout, so onViewChanged binds the views, attaches the click handlers
 * and calls initViews. loadData goes to BackgroundExecutor under app_data_init and showData to a
 * main-looper Handler; each runs the base body through the static and private super helpers.
 * AppSigninIntentBuilder launches the screen and sets the two extras under the same keys.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.APPModel;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSigninActivity_ extends AppSigninActivity implements
        HasViews, OnViewChangedListener {

    public static final String EXTRA_MOBILE = "my_mobile";
    public static final String EXTRA_PASS = "my_pass";
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that carries showData onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    // Let the posted tasks run the base implementations.
    static void callSuperLoadData(AppSigninActivity_ activity, String resp) {
        activity.superLoadData(resp);
    }

    /**
     * Takes a raw ArrayList and passes it straight to the base showData.
     */
    static void callSuperShowData(AppSigninActivity_ activity, String resp, ArrayList list) {
        activity.superShowData(resp, list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // Extras are injected here, before the base onCreate and before initViews first runs, so
        // mobile is already set when parsing reads it.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which ends in initViews and the first page
        // request.
        setContentView(R.layout.act_app_signin);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AppSigninActivity_.AppSigninIntentBuilder intentFor(
            Context context) {
        return new AppSigninActivity_.AppSigninIntentBuilder(context);
    }

    public static AppSigninActivity_.AppSigninIntentBuilder intentFor(
            android.support.v4.app.Fragment supportFragment) {
        return new AppSigninActivity_.AppSigninIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The same back-key routing for SDK levels below 5 as the other screens use.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup may return null, and each listener is attached only when its view exists; the
        // retry click depends on noDataContainer being found.
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        listView = ((PullToRefreshListView) hasViews
                .findViewById(R.id.lv_app_signin));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        progressContainer = hasViews.findViewById(R.id.progressContainer);
        if (noDataContainer != null) {
            noDataContainer.setOnClickListener(new NoDataClickListener(this));
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AppItemClickListener(this));
        }
        // Runs after the fields are assigned because it uses listView.
        initViews();
    }

    public static class AppSigninIntentBuilder extends
            ActivityIntentBuilder<AppSigninIntentBuilder> {

        private android.support.v4.app.Fragment fragment_;

        public AppSigninIntentBuilder(Context context) {
            super(context, AppSigninActivity_.class);
        }

        public AppSigninIntentBuilder(
                android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppSigninActivity_.class);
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

        public AppSigninActivity_.AppSigninIntentBuilder setMobile(
                String mobile) {
            // Stores mobile under my_mobile, the key injectExtras reads back into the mobile
            // field.
            return super.extra("my_mobile", mobile);
        }

        public AppSigninActivity_.AppSigninIntentBuilder setPass(String pass) {
            // Stores pass under my_pass, the key injectExtras reads back into the pass field.
            return super.extra("my_pass", pass);
        }

    }

    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing bundle or a missing key leaves the field as it was, so an intent without one
        // extra keeps the earlier value.
        if (extras_ != null) {
            if (extras_.containsKey("my_mobile")) {
                mobile = extras_.getString("my_mobile");
            }
            if (extras_.containsKey("my_pass")) {
                pass = extras_.getString("my_pass");
            }
        }

    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced, so mobile and pass follow the
        // latest intent.
        injectExtras();
    }

    @Override
    public void showData(String resp, ArrayList<APPModel> list) {
        // Posts SigninSuccessRunnable with the response and list to the main handler, so the base
        // showData runs on the UI thread even when background parsing calls it.
        handler_.post(new SigninSuccessRunnable(this, resp, list));
    }

    @Override
    public void loadData(String resp) {
        // Submits AppDataTask with the response under id app_data_init, the id onDestroy cancels;
        // the base loadData body runs on the executor.
        BackgroundExecutor.execute(new AppDataTask(this, "app_data_init", 0, "", resp));
    }

    private void superLoadData(String resp) {
        super.loadData(resp);
    }

    private void superShowData(String resp, ArrayList list) {
        super.showData(resp, list);
    }

}
