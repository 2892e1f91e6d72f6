/*
 * Extends InComeDetailActivity to bind the income rows, read the caller's mobile number and move
 * data work between threads. onCreate copies the mobile extra into myMobile before the base
 * onCreate runs, then sets act_income_detail. Setting any layout triggers onViewChanged, which
 * looks up six TextViews, attaches a handler to each of five rows and then calls initViews.
 * loadData runs the base loadData on a background executor, while initData posts the base initData
 * to the main thread.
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
 * Subclass that reads the mobile extra, shows act_income_detail, binds its rows and moves work between threads.
 */
public final class InComeDetailActivity_ extends InComeDetailActivity implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by injectExtras_ and IntentBuilder_.myMobile; changing it on one side
     * alone leaves myMobile unset.
     */
    public final static String MY_MOBILE_EXTRA = "my_mobile_";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_income_detail);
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

    public static InComeDetailActivity_.IntentBuilder_ intent(Context context) {
        return new InComeDetailActivity_.IntentBuilder_(context);
    }

    public static InComeDetailActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InComeDetailActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up the view by id and attaches the listener; a missing id is skipped rather than
     * failing, so a layout without one of the rows still loads.
     */
    private void onClick(int id, OnClickListener listener, HasViews hasViews) {
        View view = hasViews.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // hasViews is this activity, passed in when setContentView fires the notifier; a view
        // missing from the layout leaves its field null.
        tvTotal = ((TextView) hasViews.findViewById(R.id.tv_leiji_gain));
        tvMakemoney = ((TextView) hasViews.findViewById(R.id.tv_make_money));
        tvExtraGain = ((TextView) hasViews.findViewById(R.id.tv_extra_gain));
        tvDiscover = ((TextView) hasViews.findViewById(R.id.tv_discover));
        tvExpenditure = ((TextView) hasViews.findViewById(R.id.tv_expenditure));
        tvOther = ((TextView) hasViews.findViewById(R.id.tv_other));
        onClick(R.id.ll_make_money, new OnClickListener() {
            @Override
            public void onClick(View view) {
                InComeDetailActivity_.this.onMakemoneyClick();
            }
        }, hasViews);
        onClick(R.id.ll_extra_gain, new OnClickListener() {
            @Override
            public void onClick(View view) {
                InComeDetailActivity_.this.onExtraGainClick();
            }
        }, hasViews);
        onClick(R.id.ll_discover, new OnClickListener() {
            @Override
            public void onClick(View view) {
                InComeDetailActivity_.this.onDiscoverClick();
            }
        }, hasViews);
        onClick(R.id.ll_other, new OnClickListener() {
            @Override
            public void onClick(View view) {
                InComeDetailActivity_.this.onOtherClick();
            }
        }, hasViews);
        onClick(R.id.ll_expenditure, new OnClickListener() {
            @Override
            public void onClick(View view) {
                InComeDetailActivity_.this.onExpenditureClick();
            }
        }, hasViews);
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // The field changes only when the key is present, so myMobile keeps its earlier value when
        // the key is absent, including across setIntent.
        if (extras_ != null && extras_.containsKey(MY_MOBILE_EXTRA)) {
            myMobile = extras_.getString(MY_MOBILE_EXTRA);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extra so myMobile follows the latest intent; nothing else is
        // refreshed here.
        injectExtras_();
    }

    @Override
    void initData(final UserInfo userInfo) {
        // Posting returns at once; the base initData runs later on the main thread, so a caller on
        // a background thread may pass userInfo straight in.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                InComeDetailActivity_.super.initData(userInfo);
            }
        });
    }

    @Override
    void loadData() {
        // The base loadData runs off the UI thread with no delay; this call returns before it
        // finishes.
        BackgroundExecutor.execute(new Task("", 0, "") {
            @Override
            public void execute() {
                InComeDetailActivity_.super.loadData();
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<InComeDetailActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InComeDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), InComeDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment makes the result arrive in the fragment's
            // onActivityResult; builders made from a Context fall back to the activity path.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public InComeDetailActivity_.IntentBuilder_ myMobile(String myMobile) {
            return super.extra(MY_MOBILE_EXTRA, myMobile);
        }
    }
}
