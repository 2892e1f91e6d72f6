package com.talvonia.android.edo.task;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * A Callable for {@link TaskQueue}: its tag goes to onTaskStarted and its extras to every callback.
 */
public abstract class TaskCallable<T> implements Callable<T> {
	private final String tag;
	private final Bundle extras = new Bundle();

	public TaskCallable(String tag) {
		this.tag = tag;
	}

	public TaskCallable<T> putExtra(String key, int value) {
		extras.putInt(key, value);
		return this;
	}

	public TaskCallable<T> putExtras(Bundle bundle) {
		extras.putAll(bundle);
		return this;
	}

	public String getTag() {
		return tag;
	}

	public Bundle getExtras() {
		return extras;
	}
}
