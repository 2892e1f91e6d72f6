/*
 * Extends DownloadAppActivity to fill its fields: the serialized APPModel from the "my_app" extra
 * is read before super.onCreate, then inflating act_download_app binds the five views, wires the
 * button to onDownloadClick and runs initViews. Because initViews reads myApp, the extra must be
 * present when the screen starts. setIntent reads the extra again, and each setContentView
 * overload binds the views again. The builder adds the app to the intent and, when made from a
 * support Fragment, starts for result through that fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.APPModel;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the app extra, binds the views and wires the button of DownloadAppActivity.
 */
public final class DownloadAppActivity_ extends DownloadAppActivity implements HasViews, OnViewChangedListener {

    public final static String MY_APP_EXTRA = "my_app";

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before super.onCreate, so myApp is set before any base code runs.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged through the notifier, so view binding and initViews
        // happen after the base onCreate has set the action bar.
        setContentView(R.layout.act_download_app);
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

    public static DownloadAppActivity_.IntentBuilder_ intent(Context context) {
        return new DownloadAppActivity_.IntentBuilder_(context);
    }

    public static DownloadAppActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DownloadAppActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivIcon = ((ImageView) hasViews.findViewById(R.id.iv_app_icon));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_app_name));
        tvDetail = ((TextView) hasViews.findViewById(R.id.tv_app_detail));
        tvGain = ((TextView) hasViews.findViewById(R.id.tv_app_signin_gain));
        btnDownload = ((Button) hasViews.findViewById(R.id.btn_download_app));
        // Without the button in the layout no click handler is attached, but initViews still runs.
        if (btnDownload != null) {
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadAppActivity_.this.onDownloadClick();
                }
            });
        }
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MY_APP_EXTRA)) {
                // The extra is read as a Serializable, so the APPModel must go in as one, as
                // myApp() does through extra().
                myApp = ((APPModel) extras_.getSerializable(MY_APP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<DownloadAppActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DownloadAppActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // this builder is made.
            super(fragment.getActivity(), DownloadAppActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Going through the fragment delivers the result to the fragment's onActivityResult
            // rather than to its activity's.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public DownloadAppActivity_.IntentBuilder_ myApp(APPModel myApp) {
            return super.extra(MY_APP_EXTRA, myApp);
        }
    }
}
