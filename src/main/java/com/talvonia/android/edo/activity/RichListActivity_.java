/*
 * Adds extra injection, view binding and thread hops to RichListActivity. The mobile and
 * server-address extras are copied into myMobile and myUrl before the base onCreate runs.
 * Inflating act_rich_list then fires onViewChanged, which binds the list, the ranking texts and
 * the loading and empty-state views, wires the reload button and calls initViews. loadData runs
 * its base body on a background thread and initData runs its base body on the main thread,
 * whichever thread calls them. IntentBuilder_ starts the screen from a context or a support
 * fragment and carries both extras.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.UserInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the mobile and server extras, shows act_rich_list, binds its views and moves work between threads.
 */
public final class RichListActivity_ extends RichListActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by injectExtras_ and the builder's myMobile and myUrl setters; each pair must
     * stay identical for the value to arrive.
     */
    public final static String MY_MOBILE_EXTRA = "my_mobile";
    public final static String MY_URL_EXTRA = "my_ser_url";
    /**
     * Notified after each setContentView, so the view fields are rebound whenever the content
     * changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that initData uses to reach the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so myMobile and myUrl are set when the base onCreate runs.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged; view fields are bound from this call on, not during
        // super.onCreate.
        setContentView(R.layout.act_rich_list);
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

    public static RichListActivity_.IntentBuilder_ intent(Context context) {
        return new RichListActivity_.IntentBuilder_(context);
    }

    public static RichListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RichListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        mListView = ((ListView) hasViews.findViewById(R.id.rich_list));
        tvBeat = ((TextView) hasViews.findViewById(R.id.tv_beat_other));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        tvRank = ((TextView) hasViews.findViewById(R.id.tv_my_ranking));
        tvToFirst = ((TextView) hasViews.findViewById(R.id.tv_to_first));
        {
            // The reload listener is attached only if btn_reload exists in the layout.
            View view = hasViews.findViewById(R.id.btn_reload);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RichListActivity_.this.onReloadData();
                    }
                });
            }
        }
        // Runs after all seven view fields are assigned; some may be null if their ids are absent.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each key is applied only when present, so an absent extra keeps the field's earlier
        // value. setIntent reuses this method to pick up a new intent.
        if (extras_ != null) {
            if (extras_.containsKey(MY_MOBILE_EXTRA)) {
                myMobile = extras_.getString(MY_MOBILE_EXTRA);
            }
            if (extras_.containsKey(MY_URL_EXTRA)) {
                myUrl = extras_.getString(MY_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void initData(final UserInfo userInfo) {
        // Posts and returns at once; the base initData later runs on the main thread with the
        // given UserInfo.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RichListActivity_.super.initData(userInfo);
            }
        });
    }

    @Override
    void loadData() {
        // Returns immediately; the base loadData runs on a background thread with zero delay, so
        // views must not be touched directly inside it.
        BackgroundExecutor.execute(new Task("rich_list_data_init", 0, "") {
            @Override
            public void execute() {
                RichListActivity_.super.loadData();
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RichListActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RichListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's host activity; the fragment is kept so startForResult
            // can route the result to it.
            super(fragment.getActivity(), RichListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment delivers the result to that fragment; otherwise the
            // base builder starts the activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public RichListActivity_.IntentBuilder_ myMobile(String myMobile) {
            return super.extra(MY_MOBILE_EXTRA, myMobile);
        }

        public RichListActivity_.IntentBuilder_ myUrl(String myUrl) {
            return super.extra(MY_URL_EXTRA, myUrl);
        }
    }
}
