package com.talvonia.android.edo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of the app's running activities (the last added is on top).
 */
public class AppManager {
	private static final AppManager INSTANCE = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** The activity on top, or null when none is running. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Takes the activity off the stack and finishes it (not when it is being recreated: MainActivity calls this from
	 * onDestroy, and the recreated instance has the same token).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}

	/** Finishes every running activity of that class. */
	public void finishSameNameActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** Finishes the running instances of that class (an old session of that screen). */
	public void clearSession(Class<?> cls) {
		finishSameNameActivity(cls);
	}

	/** Finishes every activity on the stack. */
	public void AppExit() {
		List<Activity> all = new ArrayList<Activity>(activityStack);
		for (int i = all.size() - 1; i >= 0; i--) {
			finishActivity(all.get(i));
		}
	}
}
