/*
 * Extends LockScreenLinkWeb to fill its link URL, script text and ad id from the start intent and
 * to bind the web view, its container and the loading bar from act_webview. Extras are copied
 * before the base onCreate runs and again whenever setIntent is called. Setting the layout then
 * triggers onViewChanged, which binds the three views and calls initViews. IntentBuilder_ puts the
 * same three keys into the start intent.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.smoothprogressbar.SmoothProgressBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras and binds the views of LockScreenLinkWeb.
 */
public final class LockScreenLinkWeb_
    extends LockScreenLinkWeb
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_ and written by the builder setters; myAdid travels as an int,
     * myUrl and myJs as strings.
     */
    public final static String MY_URL_EXTRA = "ad_link_url";
    public final static String MY_JS_EXTRA = "ad_link_js";
    public final static String MY_ADID_EXTRA = "ad_link_id";
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Before super.onCreate, so myUrl, myJs and myAdid are set while the base onCreate runs.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_webview);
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

    public static LockScreenLinkWeb_.IntentBuilder_ intent(Context context) {
        return new LockScreenLinkWeb_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field changes only if its own key is present; with no extras at all the fields keep
        // their previous values.
        if (extras_ != null) {
            if (extras_.containsKey(MY_URL_EXTRA)) {
                myUrl = extras_.getString(MY_URL_EXTRA);
            }
            if (extras_.containsKey(MY_JS_EXTRA)) {
                myJs = extras_.getString(MY_JS_EXTRA);
            }
            if (extras_.containsKey(MY_ADID_EXTRA)) {
                // Bundle.getInt gives 0 when the stored value is not an int, so an id put in as a
                // String or long reads as 0.
                myAdid = extras_.getInt(MY_ADID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent passed to setIntent refreshes the fields, but views already bound are not
        // reloaded here.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((WebView) hasViews.findViewById(R.id.base_webview));
        layout = ((ViewGroup) hasViews.findViewById(R.id.base_web_layout));
        webLoadingProgressBar = ((SmoothProgressBar) hasViews.findViewById(R.id.webLoadingProgressBar));
        // Runs only after the web view, container and progress bar fields are set.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LockScreenLinkWeb_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LockScreenLinkWeb_.class);
        }

        public LockScreenLinkWeb_.IntentBuilder_ myUrl(String myUrl) {
            return super.extra(MY_URL_EXTRA, myUrl);
        }

        public LockScreenLinkWeb_.IntentBuilder_ myJs(String myJs) {
            return super.extra(MY_JS_EXTRA, myJs);
        }

        public LockScreenLinkWeb_.IntentBuilder_ myAdid(int myAdid) {
            return super.extra(MY_ADID_EXTRA, myAdid);
        }

    }

}
