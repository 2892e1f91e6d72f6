/*
 * Sets act_user_agreement after UserAgreementActivity's onCreate, routing view-change listeners to
 * this activity's notifier only for the length of that call. onViewChanged is empty, so when a
 * setContentView overload fires the notifier, nothing is bound and nothing is called. The screen
 * is opened through intent(Context), whose builder targets this class.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that shows the layout for UserAgreementActivity.
 */
public final class UserAgreementActivity_
    extends UserAgreementActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during the parent's onCreate go to this activity's notifier; the
        // previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set only here, after the parent's onCreate has already set the action bar
        // title.
        setContentView(R.layout.act_user_agreement);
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

    public static UserAgreementActivity_.IntentBuilder_ intent(Context context) {
        return new UserAgreementActivity_.IntentBuilder_(context);
    }

    /**
     * There are no fields or clicks to bind; the method exists because OnViewChangedListener
     * requires it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserAgreementActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UserAgreementActivity_.class);
        }

    }

}
