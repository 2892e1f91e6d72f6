/*
 * The smart-control screen runs as this subclass, which binds the switch field and then calls
 * setupViews once the layout is set. onCreate puts its own notifier in place during the parent
 * onCreate, restores the previous one, then calls setContentView, whose overrides fire
 * onViewChanged. SmartControlIntentBuilder launches it from a Context or a support Fragment;
 * HigherSettingActivity uses it to start this screen for a result.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmartControlActivity_
    extends SmartControlActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView overload after the content is set.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parent onCreate runs with this notifier installed, and the previous one is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so settings is assigned by the time setupViews reads it.
        setContentView(R.layout.act_smart_control);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static SmartControlActivity_.SmartControlIntentBuilder builderFor(Context context) {
        return new SmartControlActivity_.SmartControlIntentBuilder(context);
    }

    public static SmartControlActivity_.SmartControlIntentBuilder builderFor(android.support.v4.app.Fragment supportFragment) {
        return new SmartControlActivity_.SmartControlIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case  KeyEvent.KEYCODE_BACK:
                // On API levels below 5 the first back press, not repeats, is mapped to
                // onBackPressed; the key still goes on to super.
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
        // Bound before setupViews, which calls methods on this switch right away.
        controlFlowCheck = ((SwitchButton) hasViews.findViewById(R.id.control_flow_check));
        setupViews();
    }

    public static class SmartControlIntentBuilder
        extends ActivityIntentBuilder<SmartControlActivity_.SmartControlIntentBuilder>
    {

        private android.support.v4.app.Fragment fragment;

        public SmartControlIntentBuilder(Context context) {
            super(context, SmartControlActivity_.class);
        }

        public SmartControlIntentBuilder(android.support.v4.app.Fragment fragment) {
            // Needs an attached fragment, since its activity supplies the Context.
            super(fragment.getActivity(), SmartControlActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launches through the fragment when one was given, so the result goes back to it;
            // otherwise the Context starts it.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
