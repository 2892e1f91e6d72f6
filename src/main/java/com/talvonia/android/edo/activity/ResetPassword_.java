/*
 * Adds extra injection and view binding to ResetPassword. onCreate copies the mobile and code
 * extras into myMobile and myCode before the base onCreate runs. It then inflates
 * act_reset_password, which fires onViewChanged to bind the two password fields and call
 * initViews. setIntent re-reads the extras, and IntentBuilder_ writes them under the same keys.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras and binds the views for ResetPassword.
 */
public final class ResetPassword_
    extends ResetPassword
    implements HasViews, OnViewChangedListener
{
    /**
     * Each key must match between readExtras and the builder setters; a mismatch leaves the field
     * unset without any error.
     */
    public final static String MY_MOBILE_EXTRA = "my_mobile";
    public final static String MY_CODE_EXTRA = "my_code";

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate, so myMobile and myCode are already set when the base
        // onCreate runs.
        readExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_reset_password);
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

    public static ResetPassword_.IntentBuilder_ intent(Context context) {
        return new ResetPassword_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave pwd or conPwd null.
        pwd = ((EditText) hasViews.findViewById(R.id.et_reset_pwd));
        conPwd = ((EditText) hasViews.findViewById(R.id.et_reset_pwd_confirm));
        // Runs after every field is bound.
        initViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // A null bundle (an intent with no extras) skips both fields. Each key is checked
        // separately, so an intent carrying only my_mobile updates myMobile and leaves myCode as
        // it was.
        if (extras_!= null) {
            if (extras_.containsKey(MY_MOBILE_EXTRA)) {
                myMobile = extras_.getString(MY_MOBILE_EXTRA);
            }
            if (extras_.containsKey(MY_CODE_EXTRA)) {
                myCode = extras_.getString(MY_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keeps myMobile and myCode in step with the newest intent.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResetPassword_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ResetPassword_.class);
        }

        /**
         * Setters return the builder so calls chain, for example
         * intent(ctx).myMobile(m).myCode(c).
         */
        public ResetPassword_.IntentBuilder_ myMobile(String myMobile) {
            return super.extra(MY_MOBILE_EXTRA, myMobile);
        }

        public ResetPassword_.IntentBuilder_ myCode(String myCode) {
            return super.extra(MY_CODE_EXTRA, myCode);
        }

    }

}
