package com.talvonia.android.edo.task;

import android.os.Bundle;

/**
 * A TaskCallback with empty bodies: override only what is needed.
 */
public class SimpleTaskCallback<T> implements TaskCallback<T> {
	@Override
	public void onTaskStarted(String tag, Bundle extras) {
	}

	@Override
	public void onTaskSuccess(T result, Bundle extras) {
	}

	@Override
	public void onTaskFailure(Throwable error, Bundle extras) {
	}
}
