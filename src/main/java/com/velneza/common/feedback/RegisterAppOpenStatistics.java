/*
 * Collects the key/value pairs sent with each app-open registration and keeps the usage counters
 * they include, all in the activityStats preferences file. statistics reads activity open counts,
 * per-action counts written by userHasDone, and the main-page load count. It then adds device,
 * locale, app version and screen data.
 */
package com.velneza.common.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.velneza.common.MSBaseConfig;
import com.peltetor.quoteoftheday.MSDate;
import com.velneza.common.Utils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class RegisterAppOpenStatistics {
	/**
	 * Both lists come from MSBaseConfig when this class initializes.
	 */
	public static String[] loggedActivities = MSBaseConfig.loggedActivities;
	public static String[] recordedActions  = MSBaseConfig.recordedActions;
	
	public static HashMap<String,String> statistics(final Context context) {
		HashMap<String,String> postDictionary = new HashMap<String,String>();		
		
		for (String anActivity : loggedActivities) {
			// Reads counts stored under the activity name followed by count, defaulting to 0.
			int intentCount = context.getSharedPreferences("activityStats", Context.MODE_PRIVATE).getInt(anActivity + "count", 0);
			postDictionary.put("intentOpen[" + anActivity + "]", "" + intentCount);
			
			// hasDone entries are added inside the activity loop, so with no logged activities
			// none are sent. With several activities, the same keys are rewritten with the same
			// values.
			for (String anAction : recordedActions) {
				postDictionary.put("hasDone[" + anAction + "]", "" + hasDone(context, anAction));
			}
		}
		
		String	serial = Build.SERIAL;
		// serial is left out entirely when it is null or empty.
		if ((serial != null) && !serial.isEmpty()){
			postDictionary.put("serial", serial);
		}
		
		postDictionary.put("viewsSinceLastPopup", "" + mainPageLoadsSinceLastMarketingView(context));
		postDictionary.put("language", Locale.getDefault().getLanguage());
		postDictionary.put("country", Locale.getDefault().getCountry());
		postDictionary.put("locale", Locale.getDefault().toString());
		postDictionary.put("os", "" + Build.VERSION.SDK_INT);
		postDictionary.put("device", Build.MODEL);
		postDictionary.put("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));		
		
		postDictionary.put("deviceType", Build.MODEL);
				
		postDictionary.put("dateString", MSDate.FAMDateString());

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName() , 0);
			postDictionary.put("versionName", packageInfo.versionName);
			postDictionary.put("versionCode", "" + packageInfo.versionCode);
			postDictionary.put("app",		  packageInfo.packageName);
		}
		catch (Throwable exception) {
			// Both version fields carry INTERNAL ERROR and app is omitted.
			postDictionary.put("versionName", "INTERNAL ERROR");
			postDictionary.put("versionCode", "INTERNAL ERROR");
		}

		postDictionary.put("size", Utils.deviceSize());		
		postDictionary.put("density", Utils.getDensity(context));
		postDictionary.put("currency", String.valueOf(NumberFormat.getInstance().getCurrency()));		
		postDictionary.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));		
		postDictionary.put("width", String.valueOf(Utils.deviceDimensions(context).x));		
		postDictionary.put("height", String.valueOf(Utils.deviceDimensions(context).y));
		
		return postDictionary;
	}
	
	private final static String userHasDoneActionKey(final String action) {
		return "hasDone[" + action + "]";
	}
	
	/**
	 * Counts one more occurrence under hasDone[action], the key that hasDone and statistics read.
	 * It also reports an event with that name to Flurry.
	 */
	public static void userHasDone(final Context context, final String action) {
			String theKey = userHasDoneActionKey(action);			
			FlurryAgent.onEvent(theKey);

			SharedPreferences 			prefs = context.getSharedPreferences("activityStats", Context.MODE_PRIVATE);		
			int							value = prefs.getInt(theKey, 0);
			SharedPreferences.Editor 	prefseditor = prefs.edit();		
			prefseditor.putInt(theKey, value + 1);
			prefseditor.commit();
	}
	
	/**
	 * Returns how many times the action was recorded, or 0 if never.
	 */
	public static int hasDone(final Context context, final String action) {
			String theKey = userHasDoneActionKey(action);
			SharedPreferences 			prefs = context.getSharedPreferences("activityStats", Context.MODE_PRIVATE);		
			return prefs.getInt(theKey, 0);
	}
	
	// --------------------- Main Page Views -----------------------
	public static void userHasSeenMainPage(final Context context){
		// Incremented per main-page view and sent as viewsSinceLastPopup; the delegate resets it
		// to 0 after each successful reply.
		SharedPreferences 			prefs = context.getSharedPreferences("activityStats", Context.MODE_PRIVATE);		
		int							value = prefs.getInt("loadsSinceLastMarketingView", 0);
		SharedPreferences.Editor 	prefseditor = prefs.edit();		
		prefseditor.putInt("loadsSinceLastMarketingView", value + 1);
		prefseditor.commit();
	}

	public static void resetMainPageLoadsSinceLastMarketingView(final Context context){
		SharedPreferences.Editor	prefseditor = context.getSharedPreferences("activityStats", Context.MODE_PRIVATE).edit();
		prefseditor.putInt("loadsSinceLastMarketingView", 0);
		prefseditor.commit();
	}
	
	public static int mainPageLoadsSinceLastMarketingView(final Context context){		
		return context.getSharedPreferences("activityStats", Context.MODE_PRIVATE).getInt("loadsSinceLastMarketingView", 0);		
	}

}
