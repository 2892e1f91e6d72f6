package com.talvonia.android.edo;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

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
	 * Logs an uncaught exception (also to crash.log in Constants.LOG_DIR) and shows the crash report dialog on the
	 * crashing thread; only when that fails it hands the exception on to the handler that was the default before.
	 */
	public static Thread.UncaughtExceptionHandler getAppExceptionHandler(final Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "crash in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
				if (AndroidUtils.hasSDCard()) {
					File dir = new File(AndroidUtils.getSDRoot(), Constants.LOG_DIR);
					dir.mkdirs();
					try {
						PrintWriter log = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
						ex.printStackTrace(log);
						log.close();
					} catch (IOException e) {
						Log.e(TAG, "crash log not written", e);
					}
				}
				try {
					// the dialog needs a Looper on this thread (the main thread has one)
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					UIHelper.sendAppCrashReport(context);
					Looper.loop();
				} catch (RuntimeException e) {
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			}
		};
	}
}
