package com.talvonia.android.edo.task;

import android.os.Bundle;

/**
 * Callback for an asynchronous task; onTaskStarted comes before one of onTaskSuccess or
 * onTaskFailure, with the same extraInfo.
 */
public interface TaskCallback<Result> {
	void onTaskStarted(String tag, final Bundle extraInfo);

	/**
	 * action end when task call.
	 */
	void onTaskSuccess(Result result, final Bundle extraInfo);

	/**
	 * action end when task fail call.
	 */
	void onTaskFailure(Throwable error, final Bundle extraInfo);
}
