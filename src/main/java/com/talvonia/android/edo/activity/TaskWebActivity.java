/*
 * Opens the page given by the url extra in the base web view. The action bar first shows
 * task_title, and then the page's own title once it arrives. A custom chrome client runs the js
 * extra in the page.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.util.HostJsScope;
import com.talvonia.android.edo.util.StringUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A task's web page. The page talks to the app through the "FKAPP" bridge (HostJsScope): coins,
 * the task's state, toasts, dialogs, sharing. The task's own JS is run once the page has loaded.
 */
@EActivity
public class TaskWebActivity extends BaseWebviewActivity {

    @Extra("url")
    String myLoadUrl;
    @Extra("js")
    String myJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.task_title);
        mWebView.setWebChromeClient(new TaskChromeClient());
        load();
    }

    @Override
    protected String getPageUrl() {
        return myLoadUrl;
    }

    class TaskChromeClient extends InjectedChromeClient {

        /**
         * Set once the script has run for the current load; cleared while progress is low, so each
         * new load can inject again.
         */
        private boolean mIsInjectedJS;

        TaskChromeClient() {
            super("FKAPP", HostJsScope.class);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setActionBar(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A progress of 25 or less counts as a load starting. For progress reports of 10, 40
            // and 80, the script runs at 40 only; a reload that drops back to 10 re-arms it.
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else if (!mIsInjectedJS && StringUtils.isNotEmpty(myJs)) {
                // Runs the extra as a javascript: URL in the current page; nothing is run when
                // myJs is null or empty.
                view.loadUrl("javascript:" + myJs);
                mIsInjectedJS = true;
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
