/*
 * Keeps one shared instance that downloads per-day app data, stores it on the device and reads it
 * back as strings. update() builds a request URL from device and locale details and starts a
 * DownloadAndParseJsonAppTask with this instance as its listener. The task's result comes back on
 * the UI thread in taskEnd, which writes each record to its own SharedPreferences file and then
 * notifies the registered DataReadyListeners. Cache state comes from the appId stored in the file
 * for MSDate.FAMDateString(). The static lastModified, set after a successful load, lets update()
 * skip requests made less than RATELIMIT milliseconds later.
 */
package com.peltetor.quoteoftheday.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.peltetor.quoteoftheday.Global;
import com.peltetor.quoteoftheday.MSDate;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class AppData implements DownloadAndParseJsonAppTask.DownloadAndParseJsonInterface {
    public static final String DEAL_JSON_URLSTRING = "https://www.quotes-backend.example/android/apps/quote_of_the_day/get_all_app_data.php";
    public static final String DEALS_CACHE_FILE = "deals_cache";
    /**
     * Created eagerly; each static method forwards to the matching instance method on this object.
     */
    public static final AppData self = new AppData();
    /**
     * Because this is a HashSet, registering the same listener twice keeps only one entry.
     */
    private static HashSet<DataReadyListener> listeners = new HashSet<DataReadyListener>();
    /**
     * Milliseconds since the epoch of the last successful load; it stays 0 until taskEnd first
     * succeeds.
     */
    private static long lastModified = 0;
    public static final long RATELIMIT = 1000;
    /**
     * The most recent task started by iUpdate; each update replaces it.
     */
    private DownloadAndParseJsonAppTask mTask;

    private AppData() {
    }

    public static void cancelRequests() {
        self.iCancelRequests();
    }

    private void iCancelRequests() {
        if (mTask != null) {
            // The listener is detached first, so neither onPostExecute nor onCancelled of the old
            // task reaches taskEnd; cancel(false) lets doInBackground run to its end without
            // interrupting it.
            mTask.setListener(null);
            mTask.cancel(false);
        }
    }

    enum CACHESTATE {CACHESTATE_INVALID, CACHESTATE_PARTIAL, CACHESTATE_VALID};

    public static boolean hasDataFull() {
        return (self.iCacheState() == CACHESTATE.CACHESTATE_VALID);
    }

    public static boolean hasDataPartialOrFull() {
        // Each iCacheState call reads the preferences file again.
        return (self.iCacheState() == CACHESTATE.CACHESTATE_VALID || self.iCacheState() == CACHESTATE.CACHESTATE_PARTIAL);
    }

    public static CACHESTATE cacheState() {
        return self.iCacheState();
    }

    // valid when today's app id is stored; the partial state is currently never reached
    public CACHESTATE iCacheState() {
        // A missing key comes back from iGetInternal as "0", whose length of 1 gives
        // CACHESTATE_INVALID.
        String appId = get(MSDate.FAMDateString(), "appId");
        if (appId != null && appId.length() > 3) {
            return CACHESTATE.CACHESTATE_VALID;
        } else if (appId != null && appId.length() > 3) {
            return CACHESTATE.CACHESTATE_PARTIAL;
        } else {
            return CACHESTATE.CACHESTATE_INVALID;
        }
    }

    /**
     * Values are joined into the query string as they are; only the device size goes through
     * URLEncoder.encode.
     */
    public static String dataURLWithArguments() {
        Locale locale = Locale.getDefault();
        Context context = MSBaseConfig.getContext();
        String dataURL = DEAL_JSON_URLSTRING;
        dataURL += "?date=" + MSDate.FAMDateString();
        dataURL += "&app=" + MSBaseConfig.packageName();
        dataURL += "&version=" + Utils.getVersion(context);
        dataURL += "&versionCode=" + Utils.getVersion(context);
        dataURL += "&lang=" + locale.getLanguage();
        dataURL += "&locale=" + locale.toString();
        dataURL += "&udid=" + Global.getADID(context);
        dataURL += "&size=" + URLEncoder.encode(Utils.deviceSize());
        dataURL += "&density=" + Utils.getDensity(context);
        // Appends the Currency of the default NumberFormat, whose toString is its currency code.
        dataURL += "&currency=" + NumberFormat.getInstance().getCurrency();
        dataURL += "&apiLevel=" + Build.VERSION.SDK_INT;
        dataURL += "&width=" + Utils.deviceDimensions(context).x;
        dataURL += "&height=" + Utils.deviceDimensions(context).y;
        Utils.DLog.v("Global", "dataURL:" + dataURL);
        return dataURL;
    }

    public static void update() {
        self.iUpdate();
    }

    public void iUpdate() {
        // conservative caching
        if (hasDataPartialOrFull()) {
            // Example: after a success at 10,000 ms, a call at 10,600 ms sees 600 < 1000 and
            // returns without a request; when no usable data is cached, the limit is not applied.
            if (System.currentTimeMillis() - lastModified < RATELIMIT) {
                return;
            }
        }

        clearOld();
        // Cancels the old task before the new one is created, so a stale result cannot overwrite
        // newer data.
        cancelRequests();
        mTask = new DownloadAndParseJsonAppTask();
        // The listener must be set before execute, or onPostExecute drops the result.
        mTask.setListener(this);
        String urlString = dataURLWithArguments();
        Utils.DLog.e(TAG(), TAG() + "AppData calling " + urlString);
        mTask.execute(urlString);
    }

    public void clearOld() {
        clear(false);
    }

    public void clearAll() {
        clear(true);
    }

    public void clear(boolean clearMe) {
    }

    public boolean ready() {
        return true;
    }

    @Override
    public void taskEnd(ArrayList<JsonData> aArray) {
        Utils.DLog.e(TAG(), TAG() + "taskEnd. Data:" + aArray);
        // The task reports failures as a record at index 0 with mError set, so only that entry is
        // checked.
        if (aArray == null || aArray.size() < 1 || aArray.get(0).mError == true) {
            Utils.DLog.e(TAG(), TAG() + "taskEnd - no data - symtom of some previous failure, probably connection or JSON parsing");
            fail();
        } else {
            Utils.DLog.e(TAG(), TAG() + "taskEnd - initial validation ok");
            // saveJson has already committed every record and notified listeners by the time the
            // cache check runs.
            saveJson(aArray);
            // Succeeds only if the server's records included the date returned by
            // MSDate.FAMDateString().
            if (hasDataPartialOrFull()) {
                Utils.DLog.e(TAG(), TAG() + " taskEnd - has data");
                notifyListeners();
                // Set only on this path, so the rate limit counts from the last successful load,
                // not from the last attempt.
                lastModified = System.currentTimeMillis();
            } else {
                Utils.DLog.e(TAG(), TAG() + " taskEnd - invalid data");
                fail();
            }
        }
    }

    private void fail() {
        hasDataPartialOrFull();
        // Detaches and cancels the current task, so it delivers nothing more.
        cancelRequests();
    }


    private void saveJson(ArrayList<JsonData> aArray) {

        Context context = MSBaseConfig.getContext();

        for (int day = 0; day < aArray.size(); day++) {
            JsonData jsonData = aArray.get(day);
            String dateString = jsonData.mDateString;
            int bonusNumber = jsonData.mPresentNumber;
            // Example: a record whose date string is "bonus" and present number is 2 goes to
            // "appPrefNewbonus2"; the iGet overloads read the same two naming schemes.
            String writeLocation = dateString.equals("bonus") ? "appPrefNew" + dateString + bonusNumber : "appPrefNew" + dateString;

            Utils.DLog.e("AppData", "AppData saveJson(...) writing to:" + writeLocation);
            SharedPreferences.Editor editor = context.getSharedPreferences(writeLocation, Context.MODE_PRIVATE).edit();
            editor.putString("appId",jsonData.mApplicationID);
            editor.putString("surpriseID", jsonData.mSurpriseID);
            editor.putString("appTitle", jsonData.mTitle);
            editor.putString("appDev", jsonData.mDeveloper);
            editor.putString("appDesc", jsonData.mDescription);
            editor.putString("appWhyWeLikeIt", jsonData.mWhyWeLikeIt);
            // Numbers are stored as strings, so iGetInternal reads them on its first getString
            // attempt.
            editor.putString("appCurPrice", "" + Double.toString(jsonData.mCurrentPrice));
            editor.putString("appOrigPrice", "" + Double.toString(jsonData.mOriginalPrice));
            editor.putString("appIconURL", "" + jsonData.mIconURL);
            editor.putString("appLargeIconURL", "" + jsonData.mLargeIconURL);
            editor.putString("appUserRating", "" + Double.toString(jsonData.mUserRating));
            editor.putString("appRatingCount", "" + jsonData.mUserRatingCount);
            editor.putString("appFacebookLikes", "" + jsonData.mFacebookLikes);
            editor.putString("appLink", jsonData.mLink);
            editor.putString("appPresentNo", "" + jsonData.mPresentNumber);

            // writes all screenshots to storage
            for (int i = 0; i < jsonData.mScreenshots.length; i++) {
                editor.putString("appScreenshot" + i, jsonData.mScreenshots[i]);
                // Landscape flags are paired with screenshots by index; example: 3 screenshots and
                // 1 landscape entry store "false" for indices 1 and 2.
                if (i >= jsonData.mScreenshotsLandscape.length) {
                    editor.putString("appScreenshotLand" + i, "false");
                } else
                    editor.putString("appScreenshotLand" + i, jsonData.mScreenshotsLandscape[i]);
            }
            // Stored as an int rather than a string, so iGetInternal reaches this value through
            // its getInt fallback.
            editor.putInt("appScreenshotCount", jsonData.mScreenshots.length);

            Utils.DLog.e(TAG(), TAG() + "saving lastModified to preferences:" + jsonData.mLastModified);
            editor.putString("appLastModified", "" + jsonData.mLastModified);

            // commit writes synchronously, so the cache check in taskEnd sees the new values.
            editor.commit();
        }
        notifyListeners();
    }

    /**
     * Runs on the caller's thread in HashSet order; a listener must not add or remove listeners
     * inside dataIsReady, since the iteration would then throw ConcurrentModificationException.
     */
    public static void notifyListeners() {
        for (DataReadyListener listener: listeners) {
            listener.dataIsReady();
        }
    }

    public static void addListener(DataReadyListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DataReadyListener listener) {
        listeners.remove(listener);
    }

    public static String get(final int bonusNumber, final String key) {
        return self.iGet(bonusNumber, key);
    }

    public static String get(final String dateString, final String key) {
        return self.iGet(dateString, key);
    }

    public String iGet(final int bonusNumber, final String key) {
        return iGetInternal("appPrefNew" + "bonus" + bonusNumber, key);
    }

    public String iGet(final String dateString, final String key) {
        return iGetInternal("appPrefNew" + dateString, key);
    }

    /**
     * Tries getString, then getFloat, then getInt, and returns the first that fits, as a string; a
     * missing key yields "0". Example: an int count of 4 makes the first two calls throw
     * ClassCastException, and getInt returns "4".
     */
    private String iGetInternal(final String writeLocation, final String key) {
        Context context = MSBaseConfig.getContext();
        SharedPreferences appPreferences = context.getSharedPreferences(writeLocation, Context.MODE_PRIVATE);
        try {
            // always default to 0 as works for float and int
            return appPreferences.getString(key, "0");
        } catch (ClassCastException e) {
            try {
                // default 0.0f returns string representation of a Float
                return "" + appPreferences.getFloat(key, 0.0f);
            } catch (ClassCastException ff) {
                try {
                    return "" + appPreferences.getInt(key, 0);
                } catch (ClassCastException fff) {
                    // A value of any other stored type, such as a boolean, leaves this method as a
                    // ClassCastException.
                    throw (fff);
                }

            }
        }
    }

    public static String[] getScreenshotUrlStrings(final String dateString) {
        return self.iGetScreenshotUrlStrings(dateString);
    }

    private String[] iGetScreenshotUrlStrings(final String dateString) {
        // When no count is stored, get returns "0", which gives an empty array.
        int screenshotCount = Integer.parseInt(get(dateString, "appScreenshotCount"));
        String[] screenshotUrlStrings = new String[screenshotCount];
        for (int i=0; i<screenshotCount; i++) {
            screenshotUrlStrings[i] = get(dateString, "appScreenshot" + i);
        }
        return screenshotUrlStrings;
    }

    public static boolean[] getScreenshotOrientations(final String dateString) {
        return self.iGetScreenshotOrientations(dateString);
    }

    private boolean[] iGetScreenshotOrientations(final String dateString) {
        int screenshotCount = Integer.parseInt(get(dateString, "appScreenshotCount"));
        boolean[] screenshotOrientations = new boolean[screenshotCount];
        for (int i=0; i<screenshotCount; i++) {
            // parseBoolean is true only for "true", ignoring case, so a missing flag ("0") reads
            // as false.
            screenshotOrientations[i] = Boolean.parseBoolean(get(dateString, "appScreenshotLand" + i));
        }
        return screenshotOrientations;
    }


    public static final String TAG() {
        return "APPDATA";
    }

    // returns empty string for null
    private String ns(String input) {
        return input != null ? input : "" ;
    }

}
