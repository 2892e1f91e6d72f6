/*
 * Tests TaskQueue.getDefault with jobs that sleep, append their name to ran, and may throw with
 * their name as the message. The recorder callback asserts that each call arrives on the main
 * looper with non-null extras, then appends a line to events. The first test checks that serial
 * jobs run in order and that a failure in the middle does not stop the next job. The second checks
 * that cancelAll for one tag drops that tag's pending job and callbacks, while a job under another
 * tag still reports.
 */
package com.talvonia.android.edo.task;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
	/**
	 * Jobs append to this from worker threads, so the list is synchronized. events is touched only
	 * by callbacks, which record asserts run on the main thread.
	 */
	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> events = new ArrayList<String>();

	/**
	 * The name is used as the task tag, the result and the exception message. That is why a
	 * failing "b" is reported as "fail b 7".
	 */
	private TaskCallable<String> job(final String name, final long sleepMs, final boolean fail) {
		return new TaskCallable<String>(name) {
			@Override
			public String call() throws Exception {
				Thread.sleep(sleepMs);
				ran.add(name);
				if (fail) {
					throw new IllegalStateException(name);
				}
				return name;
			}
		};
	}

	/** Records each callback, checking it comes on the main thread with extras. */
	private final TaskCallback<String> recorder = new TaskCallback<String>() {
		@Override
		public void onTaskStarted(String tag, Bundle extras) {
			record("start " + tag, extras);
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			record("ok " + result, extras);
		}

		@Override
		public void onTaskFailure(Throwable error, Bundle extras) {
			// "index" comes from putExtra on the job; a job without it would report 0 here.
			record("fail " + error.getMessage() + " " + extras.getInt("index"), extras);
		}

		private void record(String event, Bundle extras) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			assertTrue(extras != null);
			events.add(event);
		}
	};

	@Test
	public void serialTasksRunInOrderAndReportOnTheMainThread() throws Exception {
		TaskQueue queue = TaskQueue.getDefault();
		// "a" sleeps 100 ms, so the ordering assertion only passes if "b" and "c" wait for it
		// rather than running alongside it.
		queue.addSerially(job("a", 100, false), recorder, this);
		queue.addSerially(job("b", 0, true).putExtra("index", 7), recorder, this);
		queue.addSerially(job("c", 0, false), recorder, this);
		// Six lines are expected: one start plus one ok or fail for each of the three jobs.
		await(() -> events.size() >= 6);
		assertEquals(Arrays.asList("a", "b", "c"), ran);
		assertEquals(Arrays.asList("start a", "ok a", "start b", "fail b 7", "start c", "ok c"), events);
	}

	@Test
	public void cancelAllDropsPendingWorkAndCallbacksOfTheTag() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final Object screen = new Object();
		TaskQueue queue = TaskQueue.getDefault();
		queue.addSerially(new TaskCallable<String>("running") {
			@Override
			public String call() throws Exception {
				// Holds the running job until after cancelAll has been called, bounded to 5
				// seconds so the test cannot hang.
				release.await(5, TimeUnit.SECONDS);
				ran.add("running");
				return "running";
			}
		}, recorder, screen);
		queue.addSerially(job("pending", 0, false), recorder, screen);
		// This job is added with add rather than addSerially, and under the tag this rather than
		// screen, so cancelAll(screen) leaves it alone.
		queue.add(job("other", 0, false), recorder, this);
		queue.cancelAll(screen);
		release.countDown();
		await(() -> events.size() >= 2);
		// The pause plus the main-looper idle give any late callback of the cancelled running job
		// time to post and run. Its absence in events is therefore a real check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The test requires that not even the running job's start callback appears. Only the job
		// under the other tag reports.
		assertEquals(Arrays.asList("start other", "ok other"), events);
		// The pending job never runs, although the running job's call still finishes after the
		// latch is released.
		assertTrue(!ran.contains("pending"));
	}
}
