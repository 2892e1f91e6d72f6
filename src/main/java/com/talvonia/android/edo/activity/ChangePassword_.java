/*
 * Extends ChangePassword so that creating it inflates act_change_password, fills the three
 * password fields from that layout and calls initViews. The notifier swap around super.onCreate
 * lets objects created there register for view changes, and every setContentView overload binds
 * the fields again. Two builders produce an explicit intent to this class: one from a Context, and
 * one from a support Fragment, in which case startForResult goes through the fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views for ChangePassword.
 */
public final class ChangePassword_
    extends ChangePassword
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only for the span of super.onCreate; the old one is restored
        // right after, so the static slot is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate is what triggers onViewChanged, so the fields
        // are still null while the base onCreate runs.
        setContentView(R.layout.act_change_password);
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

    public static ChangePassword_.IntentBuilder_ intent(Context context) {
        return new ChangePassword_.IntentBuilder_(context);
    }

    public static ChangePassword_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChangePassword_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id the layout lacks, and the field is then null; casting
        // null does not throw.
        oldPwd = ((EditText) hasViews.findViewById(R.id.et_old_pwd));
        newPwd = ((EditText) hasViews.findViewById(R.id.et_new_pwd));
        conPwd = ((EditText) hasViews.findViewById(R.id.et_new_pwd_confirm));
        // Runs after every field is bound.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangePassword_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ChangePassword_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read once here, so the fragment must be attached when the builder
            // is made.
            super(fragment.getActivity(), ChangePassword_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment, when one is set, receives onActivityResult.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
