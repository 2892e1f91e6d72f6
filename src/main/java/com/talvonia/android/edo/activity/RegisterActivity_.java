/*
 * Adds view binding to RegisterActivity. onCreate swaps in this activity's notifier, registers
 * itself, runs the base onCreate and restores the previous notifier. It then inflates
 * act_register, which fires onViewChanged to look up the input fields, the sex radio group, the
 * tip text and the flipper before initViews runs. This screen reads no extras, and its builder has
 * no extra setters and no fragment entry point.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.MyEditText;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views for RegisterActivity.
 */
public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notified by every setContentView variant, so replacing the content rebinds the fields.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This class has bound no view fields yet while the base onCreate runs; they are set only
        // after the setContentView call below.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_register);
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

    public static RegisterActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null.
        mobile = ((MyEditText) hasViews.findViewById(R.id.mobile_edit));
        pwd = ((MyEditText) hasViews.findViewById(R.id.pwd_edit));
        conPwd = ((MyEditText) hasViews.findViewById(R.id.pwd_confirm));
        inviteCode = ((MyEditText) hasViews.findViewById(R.id.et_invite_code));
        mGroup = ((RadioGroup) hasViews.findViewById(R.id.rg_select_sex));
        registTip = ((TextView) hasViews.findViewById(R.id.regist_tip));
        mFlipper = ((ViewFlipper) hasViews.findViewById(R.id.vf_reg));
        // Runs after every field is bound.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_>
    {

        /**
         * Targets RegisterActivity_ rather than the base class, so the binding above takes effect
         * when the screen is started through intent(context).
         */
        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

    }

}
