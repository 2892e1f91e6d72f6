/*
 * Concrete subclass of CustomerServiceActivity that attaches its click handlers once the layout is
 * set and provides an intent builder. onCreate makes this instance's OnViewChangedNotifier current
 * only around the base onCreate, registers itself, and then sets the layout. Each setContentView
 * overload notifies, which runs onViewChanged and binds the three rows to their listeners. The
 * class has no view fields and no background methods, so it uses no handler or executor.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvonia.android.edo.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomerServiceActivity_ extends CustomerServiceActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; onCreate makes it current only while registering and running the base
     * onCreate.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so the click handlers exist only once this call reaches
        // onViewChanged.
        setContentView(R.layout.act_customer_service);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static CustomerServiceActivity_.CustomerServiceIntentBuilder intentFor(
            Context context) {
        return new CustomerServiceActivity_.CustomerServiceIntentBuilder(
                context);
    }

    public static CustomerServiceActivity_.CustomerServiceIntentBuilder intentFor(
            android.support.v4.app.Fragment supportFragment) {
        return new CustomerServiceActivity_.CustomerServiceIntentBuilder(
                supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, key code 4 without repeat calls onBackPressed explicitly before the
        // normal key handling.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // Each row is looked up separately and wired only if present; a row missing from the
            // layout simply gets no listener.
            View view = hasViews.findViewById(R.id.layout_normal_problem);
            if (view != null) {
                view.setOnClickListener(new NormalProblemClickListener(this));
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_help_line);
            if (view != null) {
                view.setOnClickListener(new HelpLineClickListener(this));
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_feedback);
            if (view != null) {
                view.setOnClickListener(new FeedbackClickListener(this));
            }
        }
    }

    public static class CustomerServiceIntentBuilder extends
            ActivityIntentBuilder<CustomerServiceIntentBuilder> {

        private android.support.v4.app.Fragment fragment_;

        public CustomerServiceIntentBuilder(Context context) {
            super(context, CustomerServiceActivity_.class);
        }

        public CustomerServiceIntentBuilder(
                android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CustomerServiceActivity_.class);
            // The fragment is kept so startForResult can launch through it and return the result
            // to that fragment.
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Without a fragment, the base builder starts the activity for a result from the
            // Context.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
