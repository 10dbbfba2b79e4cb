package com.velneza.common;

import android.app.Application;
import android.content.Context;

import com.velneza.common.activities.RootActivity;

/**
 * The application the library's activities and MSBaseConfig rely on: it hands out the context, the
 * package name and the activity in front.
 */
public abstract class IMyApp extends Application {
	public abstract Context getContext();

	public abstract RootActivity getCurrentActivity();

	public abstract void setCurrentActivity(RootActivity currentActivity);

	public abstract String packageName();
}
