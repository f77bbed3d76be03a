/*
 * Keeps the Application in a static field set in onCreate, so Settings and other static code can
 * reach a Context, and records every activity passed to addActivity.
 */
package com.vellarex.huahui.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Null until the platform runs onCreate; getInstance returns null before then.
	 */
	private static MyApplication instance;
	// 打开过的界面
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
