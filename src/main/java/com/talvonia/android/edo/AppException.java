package com.talvonia.android.edo;

import android.content.Context;
import android.util.Log;

/**
 * The app's checked exception: a failed request (AppClient) or a failed encryption (RSAUtils).
 * Also gives the crash handler that AppContext installs.
 */
public class AppException extends Exception {
	private static final String TAG = "AppException";

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public static AppException encrypt(Exception e) {
		return new AppException("encrypt failed", e);
	}

	/**
	 * Logs an uncaught exception, then hands it on to the handler that was the default before.
	 */
	public static Thread.UncaughtExceptionHandler getAppExceptionHandler(final Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "crash in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		};
	}
}
