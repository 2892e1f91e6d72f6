// Stand-in for the SafeWebViewBridge library's JsCallback: hands an answer back to a JavaScript function of the page.
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class JsCallback {
	private final WeakReference<WebView> webViewRef;
	private final String injectedName;
	private final int index;

	public JsCallback(WebView view, String injectedName, int index) {
		this.webViewRef = new WeakReference<WebView>(view);
		this.injectedName = injectedName;
		this.index = index;
	}

	/** Calls the page's function with these arguments (as JSON values). */
	public void apply(Object... args) throws JsCallbackException {
		WebView view = webViewRef.get();
		if (view == null) {
			throw new JsCallbackException("the WebView of this callback is gone");
		}
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.put(arg == null ? JSONObject.NULL : arg);
		}
		view.loadUrl("javascript:" + injectedName + ".callback(" + index + "," + array + ");");
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String message) {
			super(message);
		}
	}
}
