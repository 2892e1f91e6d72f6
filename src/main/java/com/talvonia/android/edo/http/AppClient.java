package com.talvonia.android.edo.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.talvonia.android.edo.AppException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The app's HTTP calls (okhttp). A network error or an answer other than 2xx throws AppException.
 */
public class AppClient {
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
	private static final MediaType STREAM = MediaType.parse("application/octet-stream");
	private static final OkHttpClient client = new OkHttpClient();

	public static String get(String url) throws AppException {
		return string(request(url).build());
	}

	/** GET with the params appended to the query string. */
	public static String get(String url, Map<String, Object> params) throws AppException {
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new AppException("bad url " + url, null);
		}
		HttpUrl.Builder builder = httpUrl.newBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return string(new Request.Builder().url(builder.build()).build());
	}

	/** POST of the params as a form. */
	public static String post(String url, Map<String, Object> params) throws AppException {
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				form.add(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return string(request(url).post(form.build()).build());
	}

	/** POST of the text as the body. */
	public static String post(String url, String body) throws AppException {
		return string(request(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build());
	}

	/** POST of RSA-encrypted text (RSAUtils.encryptData) as the body. */
	public static String postData(String url, String rsaData) throws AppException {
		return post(url, rsaData);
	}

	/** The body of a GET, to be read and closed by the caller. */
	public static ResponseBody downLoadFile(String url) throws AppException {
		return execute(request(url).build()).body();
	}

	/**
	 * The server time in ms: srvtime.ashx answers it as a decimal number. Callers outside a
	 * Callable (BigDealFragment.countTime) handle no exception, so a failure gives the phone's time.
	 */
	public static long getSerDateTime(String url) {
		try {
			return Long.parseLong(get(url).trim());
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** Multipart POST: the file as part "file", then the params. Returns the answer text. */
	public static String upLoadFile(String url, File file, Map<String, Object> params) throws AppException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		builder.addFormDataPart("file", file.getName(), RequestBody.create(STREAM, file));
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return string(request(url).post(builder.build()).build());
	}

	private static Request.Builder request(String url) throws AppException {
		try {
			return new Request.Builder().url(url);
		} catch (IllegalArgumentException e) {
			throw new AppException("bad url " + url, e);
		}
	}

	private static Response execute(Request request) throws AppException {
		Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			throw new AppException("network error: " + request.urlString(), e);
		}
		if (!response.isSuccessful()) {
			try {
				response.body().close();
			} catch (IOException ignored) {
			}
			throw new AppException("http " + response.code() + ": " + request.urlString(), null);
		}
		return response;
	}

	private static String string(Request request) throws AppException {
		try {
			return execute(request).body().string();
		} catch (IOException e) {
			throw new AppException("read error: " + request.urlString(), e);
		}
	}
}
