// Stand-in for the Facebook SDK's AppEventsLogger: an analytics service, not rebuilt; it only
// logs.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp: " + application.getPackageName());
    }
}
