// Stand-in for the SafeWebViewBridge library's InjectedChromeClient: puts window.<name> into the page, whose functions
// reach the public static methods of the scope class (first parameter: the WebView) through prompt().
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {
	private final String injectedName;
	private final Class<?> scope;
	private final String js;
	private boolean injected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		this.scope = injectedCls;
		Set<String> names = new LinkedHashSet<String>();
		for (Method m : injectedCls.getMethods()) {
			if (isCallable(m)) {
				names.add("\"" + m.getName() + "\"");
			}
		}
		// page side: window.NAME.method(args...) -> prompt({method, args}); a function argument is kept in the queue and
		// goes over as its index; NAME.callback(index, args) runs it.
		js = "javascript:(function(){if(window." + injectedName + ")return;var q=[],n={queue:q,"
				+ "callback:function(i,a){var f=q[i];if(f)f.apply(null,a);},"
				+ "call:function(m,a){var v=[];for(var i=0;i<a.length;i++){var x=a[i];"
				+ "if(typeof x=='function'){q.push(x);x=q.length-1;}v.push(x);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:m,args:v})));if(r.code!=200)throw r.result;return r.result;}};"
				+ names + ".forEach(function(m){n[m]=function(){return n.call(m,arguments);};});"
				+ "window." + injectedName + "=n;})()";
	}

	private static boolean isCallable(Method m) {
		Class<?>[] types = m.getParameterTypes();
		return Modifier.isStatic(m.getModifiers()) && types.length > 0 && types[0] == WebView.class;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress <= 25) {
			injected = false;
		} else if (!injected) {
			view.loadUrl(js);
			injected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.confirm(dispatch(view, message));
		return true;
	}

	/**
	 * Runs the call the page sent ({"method": name, "args": [...]}) and answers {"code": 200, "result": value}, or
	 * {"code": 500, "result": reason}.
	 */
	public String dispatch(WebView view, String message) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject call = new JSONObject(message);
			String name = call.getString("method");
			JSONArray args = call.optJSONArray("args");
			int count = args == null ? 0 : args.length();
			Method method = null;
			for (Method m : scope.getMethods()) {
				if (isCallable(m) && m.getName().equals(name) && m.getParameterTypes().length == count + 1) {
					method = m;
				}
			}
			if (method == null) {
				throw new NoSuchMethodException(name + " with " + count + " arguments");
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			values[0] = view;
			for (int i = 1; i < types.length; i++) {
				values[i] = convert(view, types[i], args.isNull(i - 1) ? null : args.get(i - 1));
			}
			Object result = method.invoke(null, values);
			answer.put("code", 200);
			answer.put("result", result == null || result instanceof Number || result instanceof Boolean
					? result : String.valueOf(result));
		} catch (Exception e) {
			try {
				answer.put("code", 500);
				answer.put("result", String.valueOf(e.getCause() != null ? e.getCause() : e));
			} catch (Exception ignored) {
			}
		}
		return answer.toString();
	}

	private Object convert(WebView view, Class<?> type, Object value) {
		if (type == JsCallback.class) {
			return new JsCallback(view, injectedName, ((Number) value).intValue());
		}
		if (value == null) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
		}
		if (type == boolean.class || type == Boolean.class) {
			return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
		}
		if (type == String.class) {
			return value.toString();
		}
		return value;
	}
}
