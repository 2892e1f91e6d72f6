/*
 * Wraps TicketActivity. onCreate routes view-change listeners to this activity's notifier while
 * the parent's onCreate runs, then sets act_webview. Each setContentView overload fires the
 * notifier, and onViewChanged then binds the web view, its container and the progress bar before
 * calling initViews. The two intent() factories build from a context or from a support fragment;
 * with a fragment, startForResult goes through that fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * Subclass that shows act_webview for the lottery page and binds its web view and progress bar.
 */
public final class TicketActivity_ extends TicketActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current before is saved, so it can be restored once the parent's
        // onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so mWebView, webLayout and webLoadingProgressBar are still
        // null while the parent's onCreate runs.
        setContentView(R.layout.act_webview);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the layout is in place lets onViewChanged find the views it binds.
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

    public static TicketActivity_.IntentBuilder_ intent(Context context) {
        return new TicketActivity_.IntentBuilder_(context);
    }

    public static TicketActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TicketActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout, findViewById returns null and the field stays null.
        mWebView = ((WebView) hasViews.findViewById(R.id.base_webview));
        webLayout = ((ViewGroup) hasViews.findViewById(R.id.base_web_layout));
        webLoadingProgressBar = ((SmoothProgressBar) hasViews.findViewById(R.id.webLoadingProgressBar));
        // initViews runs only after all three fields are assigned, so it can use each of them.
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<TicketActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        /**
         * Leaves fragmentSupport_ null, so startForResult falls back to the base builder.
         */
        public IntentBuilder_(Context context) {
            super(context, TicketActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TicketActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the result goes to that fragment's onActivityResult rather than the
            // host activity's.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
