/*
 * Keeps a stack of open activities in a singleton whose creation is synchronized, and finishes
 * them from the top or by class. Callers must register each activity with addActivity.
 */
package com.ixvetor.rookie.app;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 打开的Activity栈
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束最后加入的、还没结束的Activity
	 */
	public void finishActivity() {
		// Activities that are already finishing are popped and skipped, so one call finishes at
		// most one activity.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/**
	 * 结束指定类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// The class must match exactly, so subclasses are kept; removing through the iterator
			// avoids a ConcurrentModificationException.
			if (activity.getClass().equals(cls)) {
				it.remove();
				finish(activity);
			}
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finish(activityStack.pop());
		}
	}

	private void finish(Activity activity) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
