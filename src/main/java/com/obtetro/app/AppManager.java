/*
 * Keeps one process-wide stack of open activities, so any code can find an activity by class or
 * finish it. Every access to the stack synchronizes on the stack itself. Calls to finish happen
 * outside that lock, after the activity has been taken off the stack.
 */
package com.obtetro.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序 Activity 管理类：用于 Activity 管理和应用程序退出。
 * 同一个 Activity 只入栈一次；结束一个不在栈中或已结束的 Activity 不出错。
 */
public class AppManager {

	/**
	 * Static, so it is shared by every caller. Entries stay in the order they were added, with the
	 * newest at the top.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/** 单一实例 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到堆栈 */
	public void addActivity(Activity activity) {
		synchronized (activityStack) {
			if (!activityStack.contains(activity)) {
				activityStack.add(activity);
			}
		}
	}

	/** 结束指定的 Activity 并移出堆栈 */
	public void finishActivity(Activity activity) {
		if (activity == null)
			return;
		synchronized (activityStack) {
			activityStack.remove(activity);
		}
		// Skipped when the activity is already finishing, so finishing it twice does nothing more.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 结束指定类名的所有 Activity */
	public void finishActivity(Class<?> cls) {
		// Matches are collected under the lock and finished afterwards, because finishActivity
		// removes them from the stack; removing while iterating would break the loop.
		List<Activity> found = new ArrayList<Activity>();
		synchronized (activityStack) {
			for (Activity activity : activityStack) {
				if (activity.getClass().equals(cls)) {
					found.add(activity);
				}
			}
		}
		for (Activity activity : found) {
			finishActivity(activity);
		}
	}

	/** 获取堆栈中最后加入的指定类的 Activity，没有则返回 null */
	public static Activity getActivity(Class<?> cls) {
		synchronized (activityStack) {
			// Scans from the top, so the most recently added instance of the class is the one
			// returned.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity.getClass().equals(cls)) {
					return activity;
				}
			}
		}
		return null;
	}
}
