package com.velneza.common;

import android.content.Context;

import com.velneza.common.activities.RootActivity;

import java.util.HashMap;

/**
 * The app's settings, filled by Binder from assets/config.xml, and the application they belong to.
 */
public class MSBaseConfig {
	private static IMyApp application;
	private static final HashMap<String, String> settings = new HashMap<String, String>();

	/** Activity class names whose starts RegisterAppOpenStatistics reports. */
	public static String[] loggedActivities = new String[0];
	/** User actions whose counts RegisterAppOpenStatistics reports. */
	public static String[] recordedActions = new String[0];

	static void bind(final IMyApp app, final HashMap<String, String> values) {
		application = app;
		settings.putAll(values);
	}

	public static Context getContext() {
		return application.getContext();
	}

	public static RootActivity getCurrentActivity() {
		return application.getCurrentActivity();
	}

	public static String packageName() {
		return application.packageName();
	}

	/**
	 * Returns the setting of that name, or null when config.xml has none.
	 */
	public static String get(final String key) {
		return settings.get(key);
	}
}
