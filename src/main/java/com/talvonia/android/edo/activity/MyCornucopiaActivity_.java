/*
 * Adds view binding, extra injection and thread hops to MyCornucopiaActivity. During onCreate the
 * mobile extra is copied into myMobile before the base onCreate runs. setContentView then inflates
 * act_my_cornucopia, which fires onViewChanged: it looks up the list, empty-state and loading
 * views, wires the reload button and list item clicks, and calls initViews. initData runs its base
 * body on a background thread and init runs its base body on the main thread, whichever thread
 * calls them. IntentBuilder_ starts the screen and carries the mobile extra.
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
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Cornucopia;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the mobile extra, shows act_my_cornucopia, binds its views and clicks and moves work between threads.
 */
public final class MyCornucopiaActivity_ extends MyCornucopiaActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.myMobile. Both must use this same
     * string, or the mobile number is not delivered and no error is raised.
     */
    public final static String MY_MOBILE_EXTRA = "mobile_num";
    /**
     * Notifier owned by this activity; each setContentView variant calls it so that onViewChanged
     * rebinds the fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted by init run on the UI thread even when init is
     * called from a background thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the register call below attaches this
        // listener to it. The previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so myMobile is already set when the base onCreate
        // runs.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged, so this class binds the view fields only
        // from this call on, not during super.onCreate.
        setContentView(R.layout.act_my_cornucopia);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after the base call. Replacing the content
        // therefore rebinds every field and runs initViews again.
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

    /**
     * Returns a builder for an intent to this subclass, for example
     * intent(ctx).myMobile(num).start().
     */
    public static MyCornucopiaActivity_.IntentBuilder_ intent(Context context) {
        return new MyCornucopiaActivity_.IntentBuilder_(context);
    }

    public static MyCornucopiaActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MyCornucopiaActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the layout. Such fields stay null, and
        // initViews receives them that way.
        mListView = ((PullToRefreshListView) hasViews.findViewById(R.id.lv_my_cornucopia));
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        {
            View view = hasViews.findViewById(R.id.btn_load_error);
            // The listener is attached only when the button exists, so a layout without
            // btn_load_error loses the reload action instead of throwing.
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyCornucopiaActivity_.this.onReloadData();
                    }
                });
            }
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the adapter position reaches onItemClick; the row view and the id are
                    // dropped.
                    MyCornucopiaActivity_.this.onItemClick(position);
                }
            });
        }
        // Called last, after every field above has been assigned.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // myMobile is overwritten only when the key is present; otherwise it keeps whatever value
        // it had.
        if (extras_ != null && extras_.containsKey(MY_MOBILE_EXTRA)) {
            myMobile = extras_.getString(MY_MOBILE_EXTRA);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras, so myMobile follows the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void init(final ArrayList<Cornucopia> cornucopias) {
        // Returns at once; the base init runs later on the main thread with the same list
        // reference.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MyCornucopiaActivity_.super.init(cornucopias);
            }
        });
    }

    @Override
    void initData(final String result) {
        // Runs the base initData on a background thread with no delay. The call returns before the
        // base body runs.
        BackgroundExecutor.execute(new Task("my_cornucopia_data_init", 0, "") {
            @Override
            public void execute() {
                MyCornucopiaActivity_.super.initData(result);
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<MyCornucopiaActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCornucopiaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment, so
            // startForResult below can route through it.
            super(fragment.getActivity(), MyCornucopiaActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, the result is delivered to that fragment's
            // onActivityResult; otherwise the base builder starts the activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Stores the number under MY_MOBILE_EXTRA and returns the builder so calls can be chained.
         */
        public MyCornucopiaActivity_.IntentBuilder_ myMobile(String myMobile) {
            return super.extra(MY_MOBILE_EXTRA, myMobile);
        }
    }
}
