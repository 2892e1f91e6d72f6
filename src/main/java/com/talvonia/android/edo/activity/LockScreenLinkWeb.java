/*
 * Shows an ad link in a WebView, injects extra JavaScript into matching pages, and reports the
 * first finished page load to a server for coins. initViews configures the WebView, installs the
 * two inner clients and loads myUrl. MyWebViewClient shows the progress bar and calls reportOpened
 * after each page finishes. reportOpened queues one registration POST, and the shared callback
 * applies the returned state and coins to the local database. The isFirstOpen flag is shared
 * between reportOpened and that callback, so a failed request lets the next page load report
 * again.
 */
package com.talvonia.android.edo.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.WebDownloadListener;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.smoothprogressbar.SmoothProgressBar;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.HostJsScope;
import com.talvonia.android.edo.util.ObjectUtils;
import com.talvonia.android.edo.util.ResourceUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.SysIntentUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three extras (URL, script and ad id) are filled in from the launching intent before
 * initViews runs.
 */
@EActivity(R.layout.act_webview)
public class LockScreenLinkWeb extends BaseActivity {

    public final static String TAG = LockScreenLinkWeb.class.getSimpleName();

    @Extra("ad_link_url")
    String myUrl;
    @Extra("ad_link_js")
    String myJs;
    @Extra("ad_link_id")
    int myAdid;

    @ViewById(R.id.base_webview)
    WebView mWebView;

    @ViewById(R.id.base_web_layout)
    ViewGroup layout;

    @ViewById(R.id.webLoadingProgressBar)
    SmoothProgressBar webLoadingProgressBar;

    /**
     * Cleared when a report is queued and set again on failure, so at most one report is in flight
     * at a time.
     */
    private boolean isFirstOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_name);
    }

    @AfterViews
    void initViews() {

        // An empty script leaves myJs empty, and onProgressChanged then skips injection entirely.
        if (StringUtils.isNotEmpty(myJs)) {
            // The prefix turns the script into a URL that loadUrl runs in the page, with the
            // asset's code appended after the extra's code.
            myJs = "javascript:" + myJs + ResourceUtils.getFileFromAssets(this,
                    "appjs.txt");
        }

        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        // 下面两个方法可以自适应屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // Below KITKAT, images are held back during load and switched on again in onPageFinished,
        // so text renders first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);// 设置缓存
        // 设置支持DOM存储
        webSettings.setDomStorageEnabled(true);
        // 设置缓存数据库路径
        webSettings.setDatabaseEnabled(true);
        // One directory serves both the geolocation database and the app cache.
        String cacheDirPath = AndroidUtils.getWebCacheFile(this);
        webSettings.setGeolocationDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Registers HostJsScope with the page under the name "FKAPP", through the injecting chrome
        // client.
        mWebView.setWebChromeClient(new MyWebChromeClient("FKAPP",
                HostJsScope.class));
        mWebView.setDownloadListener(new WebDownloadListener(this));
        mWebView.requestFocus();
        load();
    }

    private void load() {
        mWebView.loadUrl(myUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds title tracking and one-time script injection on top of the injecting chrome client.
     */
    class MyWebChromeClient extends InjectedChromeClient {

        public MyWebChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setActionBar(title);
        }

        /**
         * Remembers whether myJs was already run for the current load, so progress updates above
         * 25 inject it only once.
         */
        private boolean mIsInjectedJS;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A low value marks a new load, so the flag resets. For example, a reload drops
            // progress to 10, which clears the flag, and then at 30 on a URL containing
            // "fk_urlopt" the script runs again.
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else if (!mIsInjectedJS) {
                // Both conditions are needed: a non-empty script and a URL containing "fk_urlopt".
                // Otherwise the flag stays false and the check repeats on later progress updates.
                if (StringUtils.isNotEmpty(myJs)
                        && view.getUrl().contains("fk_urlopt")) {
                    // 注入js
                    view.loadUrl(myJs);
                    mIsInjectedJS = true;
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // 在一个新页面开始加载时回调

            view.post(new Runnable() {
                @Override
                public void run() {
                    webLoadingProgressBar.setVisibility(View.VISIBLE);
                    webLoadingProgressBar.progressiveStart();
                }
            });

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Restores image loading that was turned off for older releases in initViews.
            if (!mWebView.getSettings()
                    .getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(
                        true);
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    webLoadingProgressBar.setVisibility(View.GONE);
                    webLoadingProgressBar.progressiveStop();
                }
            });
            // This runs after every finished page, but isFirstOpen limits the report to one
            // request at a time.
            reportOpened();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode,
                                    String description, String failingUrl) {
            // Replaces the failed page with a bundled error page instead of the WebView's default
            // one.
            webView.loadUrl("file:///android_asset/web_error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler stops the load of the page that has the certificate error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL starting with "http" stays inside this WebView. Other schemes go to
            // SysIntentUtil.goWeb. Returning true means the WebView never loads the URL on its
            // own.
            if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
            } else {
                SysIntentUtil.goWeb(LockScreenLinkWeb.this, url);
            }
            return true;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed in two cases: on a "lockads" page, which gets its own goback() script,
        // and when there is WebView history. Only otherwise does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String urlString = mWebView.getUrl();
            if (!StringUtils.isEmpty(urlString)
                    && urlString.contains("lockads")) {
                mWebView.loadUrl("javascript:goback()");
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy() releases it.
        layout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_refresh) {
            reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pauses the WebView timers, waits 300 ms on the calling thread, resumes them and loads myUrl
     * again. Navigation inside the page is therefore discarded.
     */
    private void reload() {
        mWebView.pauseTimers();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mWebView.resumeTimers();
        load();
    }

    public void reportOpened() {
        // 通知服务器
        if (isFirstOpen) {
            // The account mobile, password and ad id all go into the POST body for the
            // registration request.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", User.getMobile(LockScreenLinkWeb.this));
            params.put("pwd", User.getPwd(LockScreenLinkWeb.this));
            params.put("id", myAdid);
            // one request: later page loads send none unless it fails
            isFirstOpen = false;
            // 发送请求
            TaskQueue.getDefault().addSerially(getCallable(params), callback,
                    this);
        }
    }

    /**
     * The callback is shared by every report. It reads the mobile and ad id from the extras set in
     * getCallable, not from the activity fields.
     */
    private final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskSuccess(String result, Bundle extras) {
            // A non-JSON result changes nothing, and isFirstOpen stays false.
            if (StringUtils.isJson(result)) {
                isFirstOpen = false;
                try {
                    JSONObject json = new JSONObject(result);

                    String state = json.getString("state");
                    // State "0" clears the stored money for this ad and state "-1" deletes the ad.
                    // Coins are credited below for any state, as long as "state" and "coins" both
                    // parse.
                    if ("0".equals(state)) {
                        DBDaoFactory.getWallpaperDao(getApplicationContext())
                                .clearMoney(extras.getString("mobile"),
                                        extras.getInt("ad_id"));
                    } else if ("-1".equals(state)) {
                        DBDaoFactory.getWallpaperDao(getApplicationContext())
                                .deleteAds(extras.getString("mobile"),
                                        extras.getInt("ad_id"));
                    }
                    // A missing "coins" key throws JSONException, so the income notice, the coin
                    // update and the event are all skipped.
                    UIHelper.sendIncomeAdd(getApplicationContext(),
                            json.getInt("coins"));
                    DBDaoFactory.getUserDao(getApplicationContext()).addCoins(
                            extras.getString("mobile"), json.getInt("coins"));
                    EventBus.getDefault().post("coins_has_changed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTaskFailure(Throwable ex, Bundle extras) {
            // Re-arms reporting so that the next finished page load queues the request again.
            isFirstOpen = true;
        }
    };

    private Callable<String> getCallable(final Map<String, Object> params) {
        // The extras travel with the task and reach the shared callback as its Bundle.
        Bundle extras = new Bundle();
        extras.putString("mobile", params.get("mobile").toString());
        extras.putInt("ad_id", ObjectUtils.toInt(params.get("id")));
        return new TaskCallable<String>(TAG) {

            @Override
            public String call() throws Exception {
                return AppClient.post(
                        "https://cpaapi.lockads.example/cpa/registration",
                        params);
            }
        }.putExtras(extras);
    }
}
