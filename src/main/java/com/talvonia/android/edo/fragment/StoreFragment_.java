/*
 * Extends StoreFragment with layout inflation and view binding. onCreate registers it with its own
 * notifier, and onCreateView falls back to fm_store when the base class returns no view.
 * onViewCreated then fires the notifier, so onViewChanged binds the web view, loading view,
 * empty-state views and web container, wires btn_reload to onReloadData, and calls initViews.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fm_store and binds the mall's web view, state views and reload button.
 */
public final class StoreFragment_ extends StoreFragment implements HasViews, OnViewChangedListener {

    /**
     * Null outside the span from onCreateView to onDestroyView; findViewById depends on it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this fragment's notifier in around super.onCreate so the registration lands on it,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fm_store, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so findViewById stops returning views from the torn-down layout.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((WebView) hasViews.findViewById(R.id.store_webview));
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        // The cast to ViewGroup passes a null result through unchanged when the id is absent.
        webLayout = ((ViewGroup) hasViews.findViewById(R.id.layout_store));
        {
            // If btn_reload is missing, no reload listener is set and nothing else changes.
            View view = hasViews.findViewById(R.id.btn_reload);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreFragment_.this.onReloadData();
                    }
                });
            }
        }
        initViews();
    }
}
