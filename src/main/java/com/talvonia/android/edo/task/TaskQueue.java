/*
 * Tasks go to one of two executors: parallel grows as needed, and serial has one thread, so tasks
 * on it run in order. Each task is wrapped in a Job that posts its callbacks to the main-thread
 * Handler. jobs holds every Job until its final callback has run on the main thread. That lets
 * cancelAll find it and set the cancelled flag, which every posted callback checks before running.
 */
package com.talvonia.android.edo.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs Callables off the main thread and reports to their TaskCallback on the main thread:
 * onTaskStarted(tag, extras) when the work starts, then onTaskSuccess or onTaskFailure.
 * add() runs tasks in parallel, addSerially() one at a time in the order they were added.
 * cancelAll(tag) drops the pending work and the callbacks of every task added with that tag.
 */
public class TaskQueue {
	/**
	 * Shared instance. Its executors are never shut down, and their threads are daemons.
	 */
	private static final TaskQueue DEFAULT = new TaskQueue();

	private final ExecutorService parallel = Executors.newCachedThreadPool(factory("task-"));
	private final ExecutorService serial = Executors.newSingleThreadExecutor(factory("task-serial"));
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Every read and write of jobs holds its lock, because pool threads add to it, the main thread
	 * removes from it, and cancelAll may run on either.
	 */
	private final List<Job<?>> jobs = new ArrayList<Job<?>>();

	public static TaskQueue getDefault() {
		return DEFAULT;
	}

	public <T> void add(Callable<T> callable, TaskCallback<T> callback, Object cancelTag) {
		submit(parallel, callable, callback, cancelTag);
	}

	public <T> void addSerially(Callable<T> callable, TaskCallback<T> callback, Object cancelTag) {
		submit(serial, callable, callback, cancelTag);
	}

	public void cancelAll(Object cancelTag) {
		synchronized (jobs) {
			for (Iterator<Job<?>> it = jobs.iterator(); it.hasNext();) {
				Job<?> job = it.next();
				// Tags match by identity or by equals, so a null cancelTag cancels exactly the
				// jobs added with null.
				if (job.cancelTag == cancelTag || (cancelTag != null && cancelTag.equals(job.cancelTag))) {
					job.cancelled = true;
					// false means a call() already running is not interrupted. It runs to its end,
					// but the flag stops every callback that is still pending.
					job.future.cancel(false);
					it.remove();
				}
			}
		}
	}

	private <T> void submit(ExecutorService executor, Callable<T> callable, TaskCallback<T> callback, Object cancelTag) {
		Job<T> job = new Job<T>(callable, callback, cancelTag);
		// Adding and submitting under one lock means cancelAll never sees a job whose future is
		// still null.
		synchronized (jobs) {
			jobs.add(job);
			job.future = executor.submit(job);
		}
	}

	private static ThreadFactory factory(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				// Daemon threads do not keep the process alive. Every thread of the parallel pool
				// has the same name, "task-".
				t.setDaemon(true);
				return t;
			}
		};
	}

	private class Job<T> implements Runnable {
		final Callable<T> callable;
		final TaskCallback<T> callback;
		final Object cancelTag;
		final String tag;
		final Bundle extras;
		volatile boolean cancelled;
		Future<?> future;

		Job(Callable<T> callable, TaskCallback<T> callback, Object cancelTag) {
			this.callable = callable;
			this.callback = callback;
			this.cancelTag = cancelTag;
			if (callable instanceof TaskCallable) {
				tag = ((TaskCallable<T>) callable).getTag();
				extras = ((TaskCallable<T>) callable).getExtras();
			} else {
				tag = null;
				extras = new Bundle();
			}
		}

		@Override
		public void run() {
			// A job cancelled before its thread picked it up does nothing and posts nothing. It
			// was already removed from jobs.
			if (cancelled) {
				return;
			}
			// Handler posts run in order, so onTaskStarted always runs before the final callback,
			// though call() may already be running.
			deliver(new Runnable() {
				@Override
				public void run() {
					callback.onTaskStarted(tag, extras);
				}
			}, false);
			try {
				final T result = callable.call();
				deliver(new Runnable() {
					@Override
					public void run() {
						callback.onTaskSuccess(result, extras);
					}
				}, true);
			} catch (final Throwable e) {
				deliver(new Runnable() {
					@Override
					public void run() {
						callback.onTaskFailure(e, extras);
					}
				}, true);
			}
		}

		private void deliver(final Runnable call, final boolean last) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The job leaves jobs only on the main thread, after its result is posted. A
					// cancelAll before that still stops its callback.
					if (last) {
						synchronized (jobs) {
							jobs.remove(Job.this);
						}
					}
					if (!cancelled) {
						call.run();
					}
				}
			});
		}
	}
}
