/*
 * Sets up a WebView screen: onCreate inflates act_webview, enables JavaScript, wide viewport and
 * DOM storage, routes downloads to WebDownloadListener, and ties the smooth progress bar to page
 * start and finish. Subclasses supply getPageUrl and must call load() themselves, after whatever
 * state the address depends on is set. The back key walks the WebView history before closing the
 * screen, and onDestroy detaches and destroys the WebView.
 */
package com.talvonia.android.edo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.service.WebDownloadListener;
import com.talvonia.android.edo.ui.widget.smoothprogressbar.SmoothProgressBar;

/**
 * Base of the plain web-page screens: shows act_webview and loads getPageUrl() when a subclass calls load().
 */
public abstract class BaseWebviewActivity extends SwipeBackBaseActivity {

    protected WebView mWebView;
    private ViewGroup webLayout;
    private SmoothProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        webLayout = (ViewGroup) findViewById(R.id.base_web_layout);
        mWebView = (WebView) findViewById(R.id.base_webview);
        progressBar = (SmoothProgressBar) findViewById(R.id.webLoadingProgressBar);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setDownloadListener(new WebDownloadListener(this));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown on each page start and hidden again on finish.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                progressBar.progressiveStop();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the error page bundled in the app assets;
                // the failing address is not kept.
                view.loadUrl("file:///android_asset/web_error.html");
            }
        });
    }

    protected void load() {
        mWebView.loadUrl(getPageUrl());
    }

    protected abstract String getPageUrl();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates inside the WebView only while it has history; otherwise the key is
        // handled as usual and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before destroy() is called, and both happen
        // before super.onDestroy.
        webLayout.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
