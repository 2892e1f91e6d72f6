/*
 * Shows the points mall in an embedded WebView. After view binding it configures the WebView, then
 * asks the server for a URL built from the user's mobile number and loads it. The task callback
 * toggles the loading and no-data views. The reload button, or a "refresh_app_data" or
 * "has_exit_login" EventBus message, repeats the same request. Navigations inside the page go
 * through shouldOverrideUrlByDuiba, and the EventBus registration, queued tasks and the WebView
 * are released in onDestroyView.
 */
package com.talvonia.android.edo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.CreditActivity;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.service.WebDownloadListener;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.SysIntentUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 积分商城
 * 
 */
@EFragment(R.layout.fm_store)
public class StoreFragment extends BaseFragment {

	private static final String TAG = StoreFragment.class.getSimpleName();

	@ViewById(R.id.store_webview)
	WebView mWebView;

	@ViewById(R.id.progressContainer)
	View mLoadingView;

	@ViewById
	ImageView noDataView;

	@ViewById
	View noDataContainer;

	@ViewById(R.id.layout_store)
	ViewGroup webLayout;

	public static StoreFragment newInstance() {
		return new StoreFragment_();
	}

	@AfterViews
	void initViews() {
		// 注册 事件订阅: while the view lives, as the reload loads into its web view
		EventBus.getDefault().register(this);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);

		// From KITKAT on, images load at once. Earlier versions defer them until onPageFinished
		// turns loading back on, and this overrides the value set just above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}

		CookieManager.getInstance().setAcceptCookie(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// The app cache and the geolocation database share one directory from AndroidUtils.
		String cacheDirPath = AndroidUtils.getWebCacheFile(getActivity());
		webSettings.setGeolocationDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);

		mWebView.setLongClickable(true);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setDrawingCacheEnabled(true);

		mWebView.setDownloadListener(new WebDownloadListener(getActivity()));

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.requestFocus();

		// The same serial request is queued by the reload button and by onEvent. cancelAll(this)
		// in onDestroyView drops any still pending.
		TaskQueue.getDefault().addSerially(getCallable(), callback, this);
	}

	/**
	 * Last URL passed to loadUrl. shouldOverrideUrlByDuiba compares each navigation against it.
	 */
	private String myUrl;

	private void loadUrl(String url) {
		myUrl = url;
		mWebView.loadUrl(url);
	}

	@Click(R.id.btn_reload)
	void onReloadData() {
		TaskQueue.getDefault().addSerially(getCallable(), callback, this);
	}

	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {

		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			// Before each request, the loading view replaces any earlier error state.
			mLoadingView.setVisibility(View.VISIBLE);
			noDataContainer.setVisibility(View.GONE);
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			// A reply that is not a URL is shown as a load error rather than loaded.
			if (StringUtils.isUrl(result)) {
				loadUrl(result);
			} else {
				mLoadingView.setVisibility(View.GONE);
				noDataContainer.setVisibility(View.VISIBLE);
				noDataView.setImageResource(R.drawable.icon_load_error);
			}
		}

		@Override
		public void onTaskFailure(Throwable e, Bundle extras) {
			mLoadingView.setVisibility(View.GONE);
			noDataContainer.setVisibility(View.VISIBLE);
			// With a network available the failure shows the load-error icon. Without one it shows
			// the network-error icon.
			if (UIHelper.checkNetWork(getActivity())) {
				noDataView.setImageResource(R.drawable.icon_load_error);
			} else {
				noDataView.setImageResource(R.drawable.icon_net_error);
			}
		}
	};

	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {
			@Override
			public String call() throws Exception {
				String url = getSerUrl() + "/api/mall/autologin.ashx?"
						+ "mobile=" + getMobile();
				return AppClient.get(url);
			}
		};
	}

	class MyWebViewClient extends WebViewClient {

		// shouldOverrideUrlLoading--->onPageStarted--->onPageFinished
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Restores the image loading deferred in initViews on pre-KITKAT versions.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			view.post(new Runnable() {

				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with the bundled error page. When that page finishes,
			// onPageFinished hides the loading view.
			webView.loadUrl("file:///android_asset/web_error.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return shouldOverrideUrlByDuiba(view, url);
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 事件登出订阅
		EventBus.getDefault().unregister(this);
		TaskQueue.getDefault().cancelAll(this);

		// Detaches the WebView from its parent before destroying it. The view is not touched after
		// this point.
		webLayout.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true in every branch, so the WebView never follows a link by itself. The start URL
	 * and ordinary links are loaded into the same view, and .apk links go to SysIntentUtil.goWeb.
	 * URLs containing "dbnewopen" open CreditActivity with that marker replaced, for example
	 * "a?dbnewopen=1" becomes "a?none=1".
	 */
	private boolean shouldOverrideUrlByDuiba(WebView view, String url) {
		if (myUrl.equals(url)) {
			view.loadUrl(url);
		} else if (url.contains("dbnewopen")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CreditActivity.class);
			String param = url.replace("dbnewopen", "none");
			intent.putExtra("url", param);
			startActivity(intent);
		} else if (url.endsWith(".apk")) {
			SysIntentUtil.goWeb(getActivity(), url);
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	/**
	 * 数据刷新或退出登录时重新加载商城
	 */
	public void onEvent(String msg) {
		// Only these two messages trigger a reload. Any other String event is ignored.
		if ("refresh_app_data".equals(msg) || "has_exit_login".equals(msg)) {
			TaskQueue.getDefault().addSerially(getCallable(), callback, this);
		}
	}
}
