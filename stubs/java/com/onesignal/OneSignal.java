// Stand-in for the OneSignal push SDK: a push service, not rebuilt; it only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {

    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
        Log.d(TAG, "setLogLevel: " + logLevel + ", " + visualLevel);
    }

    public static void initWithContext(Context context) {
        Log.d(TAG, "initWithContext: no push service here");
    }

    public static void setAppId(String appId) {
        Log.d(TAG, "setAppId: " + appId);
    }
}
