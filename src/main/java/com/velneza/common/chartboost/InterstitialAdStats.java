/*
 * Keeps four persistent counters for interstitial ads (swipes, attempts, impressions, clicks) in a
 * private SharedPreferences file. Each log method bumps one of them. The counters are read back as
 * a flat JSON object that RegisterAppOpen sends with each registration. All access goes through
 * the context held by MSBaseConfig.
 */
package com.velneza.common.chartboost;

import android.content.Context;
import android.content.SharedPreferences;

import com.velneza.common.MSBaseConfig;

public class InterstitialAdStats {
	
	/***************** Prefs for Interstitial ad status  **********************/
	public static final String INTERSTITIALADPREFS = "interstitialStatusPrefs";
	public static final String INTERSTITIALAD_NUMBEROFATTEMPTS = "attempts";
	public static final String INTERSTITIALAD_NUMBEROFIMPRESSIONS = "impressions";
	public static final String INTERSTITIALAD_NUMBEROFCLICKS = "clicks";
	public static final String INTERSTITIALAD_SWIPES = "swipes";
	/**
	 * The order of this array fixes the key order in the JSON output.
	 */
	public static final String[] reportedParameters = {	INTERSTITIALAD_SWIPES, 
														INTERSTITIALAD_NUMBEROFATTEMPTS, 
														INTERSTITIALAD_NUMBEROFIMPRESSIONS,
														INTERSTITIALAD_NUMBEROFCLICKS};
	

	
	/* Interstitial ad status */
	public static String getInterstitialAdStatusJSONDictionaryString() {
		// Built by hand with keys quoted and counts unquoted, and a missing counter reads as 0.
		// With two swipes logged and nothing else, the result is
		// {"swipes":2,"attempts":0,"impressions":0,"clicks":0}.
		String	dictionaryString = "{";

		boolean first = true;		
		
		for (String aReportedParameter : reportedParameters) {
			if (first) {
				first = false;
			} else {
				dictionaryString = dictionaryString + ",";
			}
			dictionaryString = dictionaryString + "\"" + aReportedParameter + "\":" + readPrefs(aReportedParameter);
		}
		dictionaryString = dictionaryString + "}";
		return dictionaryString;
	}
	
	public static void logSwipe() {
		incrementPrefs(INTERSTITIALAD_SWIPES);		
	}

	public static void logAttempt() {
		incrementPrefs(INTERSTITIALAD_NUMBEROFATTEMPTS);
	}
	
	public static void logImpression() {
		incrementPrefs(INTERSTITIALAD_NUMBEROFIMPRESSIONS);
	}
	
	public static void logClick() {
		incrementPrefs(INTERSTITIALAD_NUMBEROFCLICKS);
	}
	
	
	private static int readPrefs(final String varName) {
		SharedPreferences 	prefs = MSBaseConfig.getContext().getSharedPreferences(INTERSTITIALADPREFS, Context.MODE_PRIVATE);

		return prefs.getInt(varName, 0);
	}

	private static void incrementPrefs(final String varName) {
		SharedPreferences 	prefs = MSBaseConfig.getContext().getSharedPreferences(INTERSTITIALADPREFS, Context.MODE_PRIVATE);
		// This is a read-modify-write: a missing key starts at 0, so the first call stores 1, and
		// commit writes synchronously before returning.
		int 				value = prefs.getInt(varName, 0);
		
		SharedPreferences.Editor	prefseditor = prefs.edit();
		prefseditor.putInt(varName, value + 1);
		prefseditor.commit();
	}
	

	
}
