/*
 * Extends AboutActivity so that creating it inflates act_about and, once the views exist, attaches
 * click handlers to the four contact rows and then runs initViews. onCreate installs this
 * instance's notifier as the current one only around super.onCreate, so view-aware objects made by
 * the base class register with it. The later setContentView call then notifies every registered
 * listener, this activity included. Each setContentView overload repeats that notification, so
 * replacing the content view rewires the rows and runs initViews again. intent() gives a builder
 * for an explicit intent to this class.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that shows act_about and wires its four contact rows.
 */
public final class AboutActivity_ extends AboutActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored below, so the static current-notifier slot
        // returns to its former value once this activity has registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here, after super.onCreate, is what fires onViewChanged, so the
        // base onCreate runs before any view or handler is bound.
        setContentView(R.layout.act_about);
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

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    /**
     * A row missing from the current layout is skipped instead of failing on null.
     */
    private void onClick(int id, OnClickListener listener, HasViews hasViews) {
        View view = hasViews.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onClick(R.id.rl_call_server, new OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity_.this.onClickGovCall();
            }
        }, hasViews);
        onClick(R.id.rl_web_server, new OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity_.this.onClickGovWeb();
            }
        }, hasViews);
        onClick(R.id.rl_wechat_server, new OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity_.this.onClickGovWechat();
            }
        }, hasViews);
        onClick(R.id.rl_weibo_server, new OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity_.this.onClickGovWeibo();
            }
        }, hasViews);
        // initViews runs last, after all four rows have their listeners.
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }
    }
}
