/*
 * Keeps one process-wide stack of activities that register themselves in onCreate, so AppExit can
 * finish them all at once. getAppManager creates the single instance lazily under the class lock.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 记录打开的 activity，退出时全部关闭
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Nothing removes an activity that finishes by itself; only AppExit empties the stack.
		activityStack.add(activity);
	}

	/**
	 * 退出应用：关闭所有 activity
	 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			// Activities that are already finishing are skipped, so finish is not called twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
