/*
 * Full-screen web page for the exchange screen, built in code: a vertical LinearLayout holds a
 * WebView with JavaScript, zoom, DOM storage, app cache and a download listener, loading the "url"
 * intent extra, which must be present. Link clicks go through shouldOverrideUrlByDuiba, which
 * reads marker strings in the URL. Depending on the marker, it opens a nested copy of this
 * activity, returns a refresh URL to the caller, closes instances of this class and posts a change
 * event, or goes back. Instances register with AppManager so the root markers can close them by
 * class. A static flag makes a resuming instance reload its start URL.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.service.WebDownloadListener;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.SysIntentUtil;

import de.greenrobot.event.EventBus;

public class CreditActivity extends SwipeBackBaseActivity {
    private WebView mWebView;
    /**
     * Static, so it is shared by every instance: set by the root refresh marker and read by
     * whichever instance next resumes.
     */
    private static Boolean ifRefresh = false;
    private LinearLayout mLinearLayout;
    /**
     * Current page address; starts as the intent's "url" extra and is replaced when a child
     * returns a refresh URL.
     */
    private String myUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUrl = getIntent().getStringExtra("url");
        if (myUrl == null) {
            // There is nothing to show without an address, so a missing extra fails at creation.
            throw new RuntimeException("url can't be blank");
        }
        setActionBar(R.string.exchange_txt);
        // Registering here lets finishSameNameActivity reach this instance when a root marker is
        // followed.
        AppManager.getInstance().addActivity(this);
        initView();
        setContentView(mLinearLayout);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.loadUrl(myUrl);
    }

    private void onBackClick() {// 处理返回
        Intent data = new Intent();
        // Result code 99 with an empty intent; onActivityResult in this class acts only on 100, so
        // a parent of the same class ignores it.
        setResult(99, data);
        scrollToFinishActivity();
    }

    private void initWebView() {
        // 创建webview
        mWebView = new WebView(this);
        mWebView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // 获取webview设置
        WebSettings webSettings = mWebView.getSettings();
        // 是否支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        // 设置加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // 设置接受cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // Plugin state is set only above API level 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) { // API level 8
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The geolocation database and the app cache share the same web cache directory.
        String cacheDirPath = AndroidUtils.getWebCacheFile(this);
        webSettings.setGeolocationDatabasePath(cacheDirPath);
        // 设置缓存路径
        webSettings.setAppCachePath(cacheDirPath);
        mWebView.setLongClickable(true);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setDownloadListener(new WebDownloadListener(this));
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.requestFocus();
        mWebView.loadUrl(myUrl);
    }

    private void initView() {
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        initWebView();
        mLinearLayout.addView(mWebView);

    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The action bar title follows each page's title as the page reports it.
            setActionBar(title);
        }

        /**
         * 获得网页的加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    class MyWebViewClient extends WebViewClient {
        /**
         * 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳，跳转到新的页面执行load方法
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlByDuiba(view, url);
        }


        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 在页面加载结束时调用。
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns image loading back on once a page finishes, which matters only on releases
            // where initWebView turned it off.
            if (!CreditActivity.this.mWebView.getSettings().getLoadsImagesAutomatically()) {
                CreditActivity.this.mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        /**
         * 在页面加载出错时调用
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Any load error replaces the page with a bundled error page from the app assets.
            view.loadUrl("file:///android_asset/web_error.html");
        }


    }

    /*
     * duiba : dbback dbbackroot dbbackrefresh dbbackrootrefresh dbnewopen
     */
    private boolean shouldOverrideUrlByDuiba(WebView view, String url) {
        // Always returns true, so the WebView never navigates on its own: each branch loads the
        // URL itself or leaves the screen. Markers are tested longest first, because
        // "dbbackrootrefresh" also contains "dbbackroot" and "dbback", and "dbbackroot" contains
        // "dbback". Reordering them would send a root refresh down the plain back branch. The
        // start URL itself is reloaded in place.
        if (myUrl.equals(url)) {
            view.loadUrl(url);
        } else if (url.contains("dbnewopen")) {
            // Opens another instance of this same class on the URL with the marker replaced by
            // "none", expecting a result for request code 100.
            Intent i = new Intent();
            i.setClass(this, this.getClass());
            String newUrl = url.replace("dbnewopen", "none");
            i.putExtra("url", newUrl);
            startActivityForResult(
                    i, 100);
        } else if (url.contains("dbbackrefresh")) {
            String newUrl = url.replace("dbbackrefresh", "none");
            Intent i = new Intent();
            i.putExtra("url", newUrl);
            // Result code 100 carries the new URL back to the parent, whose onActivityResult loads
            // it.
            setResult(100, i);
            scrollToFinishActivity();
        } else if (url.contains("dbbackrootrefresh")) {
            String newUrl = url.replace("dbbackrootrefresh", "none");
            Intent i = new Intent();
            i.putExtra("url", newUrl);
            // Asks AppManager to finish instances of this class by class, sets the shared flag so
            // a resuming instance reloads its intent URL, and posts "duiba_has_changed" on the
            // event bus.
            AppManager.getInstance().finishSameNameActivity(this.getClass());
            ifRefresh = true;
            EventBus.getDefault().post("duiba_has_changed");
        } else if (url.contains("dbbackroot")) {
            String newUrl = url.replace("dbbackroot", "none");
            AppManager.getInstance().finishSameNameActivity(this.getClass());
            EventBus.getDefault().post("duiba_has_changed");
        } else if (url.contains("dbback")) {
            String newUrl = url.replace("dbback", "none");
            scrollToFinishActivity();
        } else if (url.endsWith(".apk")) {
            SysIntentUtil.goWeb(this, url);
            scrollToFinishActivity();
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 100, from a child's dbbackrefresh branch, is handled, and only when a
        // url extra is present; the page switches to that URL and the shared flag is cleared.
        if (resultCode == 100) {
            if (data.getStringExtra("url") != null) {
                myUrl = data.getStringExtra("url");
                mWebView.loadUrl(myUrl);
                ifRefresh = false;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the intent extra, not from myUrl, so a URL taken from a child result is
        // replaced by the start URL after a root refresh.
        if (ifRefresh) {
            myUrl = getIntent().getStringExtra("url");
            mWebView.loadUrl(myUrl);
            ifRefresh = false;
        }
    }

    private void reload() {
        // Timers are paused, the calling thread sleeps 300 ms, then timers resume before the
        // current URL is loaded again.
        mWebView.pauseTimers();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mWebView.resumeTimers();
        mWebView.loadUrl(myUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            reload();
        } else if (item.getItemId() == android.R.id.home) {
            // The home button goes through onBackClick just as the back key does in onKeyDown, so
            // both set result 99.
            onBackClick();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always leaves through onBackClick instead of stepping back through the WebView
            // history.
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
