/*
 * Shows a partner ticket page in a WebView after a signed third-party login. When the views are
 * ready, initViews sets up the WebView, registers a JavaScript bridge named "UpdateRecord", and
 * queues a task that fetches the server time. On success that time string, or the device time on
 * failure, is signed into a form body that loadUrl posts to the login endpoint. The page client
 * records each page's host for the bridge and drives the progress bar. onDestroy cancels the
 * queued task and tears down the WebView.
 */
package com.talvonia.android.edo.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.service.TicketInterface;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.widget.smoothprogressbar.SmoothProgressBar;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.SysIntentUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Opens the lottery partner's page through a signed third-party login.
 */
@EActivity(R.layout.act_webview)
public class TicketActivity extends SwipeBackBaseActivity{
	/**
	 * Tag given to the queued TaskCallable.
	 */
	private static final String TAG = TicketActivity.class.getSimpleName();
	
	@ViewById(R.id.base_webview)
	WebView mWebView;
	@ViewById(R.id.base_web_layout)
	ViewGroup webLayout;
	@ViewById(R.id.webLoadingProgressBar)
	SmoothProgressBar webLoadingProgressBar;
	// host of the page shown, read by the bridge on its own thread
	private volatile String pageHost;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.pingan_haocai);
    }

	/**
	 * The WebView clients are set before the task is queued, so the posted login already runs
	 * through onPageStarted and the host check.
	 */
	@AfterViews
	void initViews() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		
		webSettings.setUseWideViewPort(true); // 设定支持viewport
		webSettings.setLoadWithOverviewMode(true); // 自适应屏幕		
		
		// Before KitKat, images stay off during the first load; onPageFinished turns them back on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// One cache directory serves both the geolocation database and the app cache.
		String cacheDirPath = AndroidUtils.getWebCacheFile(this);
		webSettings.setGeolocationDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Exposed to page scripts as window.UpdateRecord. The bridge methods run on a WebView
		// thread, so they read pageHost rather than touching views.
		mWebView.addJavascriptInterface(new TicketInterface() {
			
			@Override
			public void updateCoins(int record) {
				// only the ticket site's pages may set the coins
				if (pageHost == null || !pageHost.endsWith("24cp.com")) {
					return;
				}
				// Stores the new coin count for the current user's mobile, then posts a plain
				// string event so subscribers can reload it.
				DBDaoFactory.getUserDao(TicketActivity.this).updateWealth(User.getMobile(TicketActivity.this), record);
				EventBus.getDefault().post("coins_has_changed");
			}
			
			@Override
			public void finish() {
				AppManager.getInstance().finishActivity(TicketActivity.this);
			}
		}, "UpdateRecord");
		mWebView.requestFocus();
		
		// Owned by this activity, so cancelAll(this) in onDestroy can drop it before it calls back
		// into a destroyed WebView.
		TaskQueue.getDefault().addSerially(getCallable(), callback, this);
	}

	/**
	 * Both outcomes load the login page. A failure only swaps the server time for the device
	 * clock.
	 */
	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			loadUrl(result);
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {
			loadUrl(DateUtil.ParseDateToString(new Date()));
		}
		
	};

	/**
	 * The form body is encoded with the platform default charset, because getBytes() is called
	 * with no argument.
	 */
	private void loadUrl(String time) {
		String data = makeUrlParams(time);
		mWebView.postUrl("https://passport.24cp.com/pass-info/oauth2/3rdPartAuth.shtml", data.getBytes());
	}

	/**
	 * The signature is SHA-1 over clientId, openId, time and appId joined with no separators, in
	 * that order. The same time string goes out as timestamp so the server can rebuild it. For
	 * openId "u1" and time "T", the hashed text is clientId + "u1" + "T" + appId.
	 */
	private String makeUrlParams(String time) {
		String openId = User.getUid(this);
		String clientId = "YOUR_CLIENT_ID";
		String appId = "YOUR_SIGN_KEY";
		String redirect = "http://openwap.24cp.com/?act=openreach_crazylock";
		String respType = "code";
		String src = "caipiao_open";
		String sign = clientId + openId + time + appId;
		String signHash = AndroidUtils.SHA_1(sign);
		return "client_id=" + clientId + "&redirect_uri=" + redirect + "&response_type=" + respType + "&sign=" + signHash + "&openId=" + openId + "&timestamp=" + time + "&media_source=" + src;
	}

	/**
	 * Asks the server for its current time in milliseconds and formats it with the same DateUtil
	 * format the failure path uses.
	 */
	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				String serUrl = User.getSerUrl(TicketActivity.this) + "/api/version/srvtime.ashx";
				long time = AppClient.getSerDateTime(serUrl);
				return DateUtil.ParseDateToString(new Date(time));
			}
		};
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded at the start of every load, redirects included. It is null when the URL has
			// no host, and the bridge then refuses updates.
			pageHost = Uri.parse(url).getHost();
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
			// Restores the image loading that initViews switched off on older platforms.
			if(!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			view.post(new Runnable() {

				@Override
				public void run() {
					webLoadingProgressBar.setVisibility(View.GONE);
					webLoadingProgressBar.progressiveStop();
				}
			});
			super.onPageFinished(view, url);
		}

		/**
		 * Load errors are swallowed, leaving whatever the WebView shows.
		 */
		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base WebViewClient cancels the load on any SSL error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Any URL starting with "http" stays in this WebView. Every other scheme is handed to
			// the system through SysIntentUtil. Returning true stops the WebView from handling the
			// URL itself as well.
			if (url.startsWith("http") || url.startsWith("https")) {
				view.loadUrl(url);
			} else {
				SysIntentUtil.goWeb(TicketActivity.this, url);
			}

			return true;
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each page's title replaces the action bar title.
			setActionBar(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping queued tasks first stops a late server-time result from posting into a
		// destroyed WebView.
		TaskQueue.getDefault().cancelAll(this);
		// The WebView is detached from its parent before it is destroyed.
		webLayout.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
