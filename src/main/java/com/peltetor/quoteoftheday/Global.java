/*
 * Holds preference key names and app-wide flags, and gives two lookups. get reads a value for the
 * current quote day from AppData, keyed by the date string MSDate.FAMDateString builds. getADID
 * reads back the advertising ID that ADIDClass stores.
 */
package com.peltetor.quoteoftheday;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.peltetor.quoteoftheday.data.AppData;
import com.velneza.common.Utils;
import com.velneza.common.activities.RootActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class Global {
	public static final String TAG = "com.peltetor.quoteoftheday.Global";
	public static final String APP_PREF_DIR = "appPrefNew";

	public static final String APP_PREF_ID = "appId";
	public static final String APP_PREF_TITLE = "appTitle";
	public static final String APP_PREF_DEVELOPER = "appDev";
	public static final String APP_PREF_USERRATING = "appUserRating";
	public static final String APP_PREF_RATINGCOUNT = "appRatingCount";
	public static final String APP_PREF_ICONURL = "appIconURL";
	public static final String APP_PREF_LARGEICONURL = "appLargeIconURL";
	public static final String APP_PREF_DESCRIPTION = "appDesc";
	public static final String APP_PREF_WHYWELIKEIT = "appWhyWeLikeIt";
	public static final String APP_PREF_MARKET_LINK = "appMarketLink";
	public static final String APP_PREF_SCREENSHOT = "appScreenshot";
	public static final String APP_PREF_SCREENSHOTLANDSCAPE = "appScreenshotLand";
	public static final String APP_PREF_ORIGINALPRICE = "appOrigPrice";
	public static final String APP_PREF_CURRENTPRICE = "appCurPrice";
	public static final String APP_PREF_FACEBOOKLIKES = "appFacebookLikes";
	public static final String APP_PREF_LINK = "appLink";
	public static final String APP_PREF_LASTMODIFIED = "appLastModified";
	public static final String APP_PREF_SCREENSHOTCOUNT = "appScreenshotCount";
	public static final String APP_PREF_PRESENTNUMBER = "appPresentNo";
	public static final String APP_PREF_SURPRISEID = "surpriseID";

	/**
	 * Key names for reminder and tutorial state; nothing in this class reads them.
	 */
	public static final String GENERAL_PREF = "remind_pref";
	public static final String TUTORIAL_SEEN = "tutorial_seen";
	public static final String DONT_REMINDME_RATING = "dont_remindme_rating";

	/**
	 * A static final boolean is a compile-time constant inlined wherever it is read, so changing
	 * it needs a rebuild of every class that uses it.
	 */
	public static final boolean DISPLAY_ADVERTS = true;

	private static HashSet<Activity> mActivities = new HashSet<Activity>();
	private static HashSet<WeakReference<RootActivity>> allActivities = new HashSet<WeakReference<RootActivity>>();
	/**
	 * The key is the quote day with no offset, a yyyyMMdd string for the clock moved back 17
	 * hours. So from local midnight until 17:00 it still names the previous day; at 09:00 it
	 * formats as 16:00 of yesterday.
	 */
	public static String get(final String key) {
		final String	mDateString	= MSDate.FAMDateString();
		Utils.DLog.e(TAG, "get(" + key + "). mDateString=" + mDateString);
		return AppData.get(mDateString, key);
	}
	
	public static String getADID(Context context) {
		// Returns "" until ADIDClass has stored an ID, including when its background lookup
		// failed.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("AD_ID","");
	}

	
	
}
