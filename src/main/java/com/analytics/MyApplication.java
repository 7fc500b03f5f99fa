package com.analytics;

import android.app.Application;

/**
 * The app's Application. It keeps the running instance and hands screen events on to analytics.
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	public void trackEvent(String category, String action, String label) {
		AnalyticsService.send(category, action, label);
	}
}
