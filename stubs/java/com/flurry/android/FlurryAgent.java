// Stand-in for Flurry Analytics' FlurryAgent: an analytics service, not rebuilt; it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * The apiKey is ignored here, whereas Flurry uses it to tie the session to a project.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession: " + context.getClass().getSimpleName());
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, "onEvent: " + eventId);
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, "onError: " + errorId + ": " + message + " (" + errorClass + ")");
    }
}
