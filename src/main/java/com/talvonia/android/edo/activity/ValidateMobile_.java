/*
 * Wraps ValidateMobile. Before the parent's onCreate, it copies the my_mobile and my_flag extras
 * into myMobile and myFlag. After that call it sets act_validate_mobile. The notifier fired by
 * each setContentView overload runs onViewChanged, which binds four views, wires two clicks and
 * then calls initViews. setIntent reads the extras again. The builder writes the same keys and can
 * start the screen from a context or from a support fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, binds the views and clicks for ValidateMobile.
 */
public final class ValidateMobile_
    extends ValidateMobile
    implements HasViews, OnViewChangedListener
{
    /**
     * These keys are shared by readExtras and the builder; changing one side alone would leave the
     * field unfilled.
     */
    public final static String MY_MOBILE_EXTRA = "my_mobile";
    public final static String MY_FLAG_EXTRA = "my_flag";

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during the parent's onCreate go to this activity's notifier until
        // the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate, so myMobile and myFlag are already filled while the parent's
        // onCreate runs.
        readExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound only here, after the parent's onCreate, so they are null during that
        // call.
        setContentView(R.layout.act_validate_mobile);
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

    public static ValidateMobile_.IntentBuilder_ intent(Context context) {
        return new ValidateMobile_.IntentBuilder_(context);
    }

    public static ValidateMobile_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ValidateMobile_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null.
        btnVerify = ((Button) hasViews.findViewById(R.id.btn_verify));
        etCode = ((EditText) hasViews.findViewById(R.id.et_code));
        bindTip = ((TextView) hasViews.findViewById(R.id.bind_mobile_tip));
        btnVoice = ((Button) hasViews.findViewById(R.id.btn_voice_verify));
        {
            // A click on btn_verify calls getCodeAgain.
            View view = hasViews.findViewById(R.id.btn_verify);
            // The click is wired only if the view exists, so a layout without it does not throw
            // here.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ValidateMobile_.this.getCodeAgain();
                    }

                }
                );
            }
        }
        {
            // A click on btn_voice_verify calls getVoiceCode; this is the same view that was just
            // bound to btnVoice.
            View view = hasViews.findViewById(R.id.btn_voice_verify);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ValidateMobile_.this.getVoiceCode();
                    }

                }
                );
            }
        }
        // Runs after every field is bound.
        initViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no bundle or no key, the field keeps its value: null for myMobile and 0 for myFlag
        // on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(MY_MOBILE_EXTRA)) {
                myMobile = extras_.getString(MY_MOBILE_EXTRA);
            }
            if (extras_.containsKey(MY_FLAG_EXTRA)) {
                // If the key holds something other than an int, Bundle.getInt returns 0.
                myFlag = extras_.getInt(MY_FLAG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields change here; views already set up from the old values are not refreshed
        // by this method.
        readExtras();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ValidateMobile_.IntentBuilder_>
    {

        /**
         * Null when built from a context, and then startForResult uses the base builder.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ValidateMobile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, so the fragment should be attached when the
            // builder is made.
            super(fragment.getActivity(), ValidateMobile_.class);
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

        public ValidateMobile_.IntentBuilder_ myMobile(String myMobile) {
            // Stored under the key that readExtras looks up for myMobile.
            return super.extra(MY_MOBILE_EXTRA, myMobile);
        }

        public ValidateMobile_.IntentBuilder_ myFlag(int myFlag) {
            // Stored as an int, which matches the getInt that readExtras uses for this key.
            return super.extra(MY_FLAG_EXTRA, myFlag);
        }

    }

}
