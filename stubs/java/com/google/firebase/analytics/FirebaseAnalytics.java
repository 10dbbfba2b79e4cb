// Stand-in for Firebase Analytics: an analytics service, not rebuilt; it only logs.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.d(TAG, "getInstance: analytics kept local, nothing is sent");
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
