/*
 * Shows at most one marketing screen per round by coordinating two events that can arrive in
 * either order. One is the server reply naming the screen, via scheduleMarketingView; the other is
 * a timer or direct call saying it is due, via triggerMarketingViewImmediately. Whichever comes
 * second shows it, and the static flags record which has happened; reset starts a new round.
 * Outcomes are written to the marketingStatus preferences and reported by
 * getMarketingStatusJSONDictionaryString. It also builds the query URL for the mini news page.
 */
package com.velneza.common.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.velneza.common.MSBaseConfig;
import com.peltetor.quoteoftheday.MSDate;
import com.velneza.common.Utils;
import com.velneza.common.abtesting.ABTestingManager;
import com.velneza.common.activities.RootActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

public final class MarketingManager {

	/***************** Prefs for marketing status  **********************/
	static public final String MARKETINGSTATUSPREFS = "marketingStatus";
	static public final String MARKETINGSTATUS_DATE_LAST_DISPLAY = "dateLastDisplay";
	static public final String MARKETINGSTATUS_STATUS = "status";
	static public final String MARKETINGSTATUS_NAME = "name";
	static public final String MARKETINGSTATUS_DELAY = "delay";
	static public final String MARKETINGSTATUS_STATUS_SUCCESS = "success";
	static public final String MARKETINGSTATUS_STATUS_FAIL = "fail";
	static public final String MARKETINGSTATUS_STATUS_EXCEPTION = "exception";
	static public final String MARKETINGSTATUS_STATUS_DEFER = "defer";
	static public final String MARKETINGSTATUS_STATUS_DELAY = "delay";

	
	
    public static final String MININEWSURLSTRING = "https://www.app-vendor.example/android/apps/quote_of_the_day/mini_news_page.php";
	/**
	 * Created with the no-argument Handler constructor during class initialization, so it binds to
	 * the Looper of the thread that first loads this class, and delayed tasks run on that thread.
	 */
	public static final Handler marketingDelayHandler = new Handler();
	/**
	 * Fully qualified class name of an Activity or Dialog to show, taken from the server reply;
	 * null means nothing is scheduled.
	 */
	public static String		 pendingMarketingView = null;
	/**
	 * True until scheduleMarketingView runs; while it is true, a trigger only records that the
	 * view is overdue.
	 */
	public static boolean		 waitingForServer = true;
	/**
	 * Set when a trigger arrives before the server reply, so scheduleMarketingView then shows the
	 * view at once; posixTimeInterstitialWasDue holds when that happened.
	 */
	public static boolean		 serverIsLate = false;
	public static long			 posixTimeInterstitialWasDue;
	/**
	 * Once true, both schedule and trigger return immediately until reset.
	 */
	public static boolean		 hasHandledMarketingViews = false;
		
	/**
	 * Clears in-memory state and every stored marketing key, then stores status fail. Until a name
	 * is scheduled, the status report is the empty object.
	 */
	public static void reset() {
		waitingForServer = true;
		serverIsLate = false;
		hasHandledMarketingViews = false;
		pendingMarketingView = null;
		// reset prefs
		SharedPreferences prefs = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear().commit();
		writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_FAIL);
	}

	// Schedule marketing intent for use (will be displayed when delay occurs or by later call from triggerMarketingViewImmediately() 
	public synchronized static void scheduleMarketingView(final String marketingIntentName) {
		if (hasHandledMarketingViews){
			return;
		}		
		writePrefs(MARKETINGSTATUS_NAME, marketingIntentName);
		pendingMarketingView = marketingIntentName;
		waitingForServer = false;
		// The trigger already fired while waiting, so the view is shown now and the lateness is
		// recorded. If it was due at time T and the reply came 2500 ms later, delay 2500 is
		// stored.
		if (serverIsLate) {
			triggerMarketingViewImmediately(MSBaseConfig.getCurrentActivity()); 
			// Written only when showing worked, this overwrites the success status just stored
			// inside the trigger.
			if (hasHandledMarketingViews) {
				writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_DELAY);
				writePrefs(MARKETINGSTATUS_DELAY, System.currentTimeMillis() - posixTimeInterstitialWasDue);
			}
			waitingForServer = false;
		}
	}
	
	// Shows the scheduled marketing view now, or marks it as due if the server hasn't answered yet
	public synchronized static void triggerMarketingViewImmediately(final Activity activity) {
		if (hasHandledMarketingViews){
			return;
		}
		if (waitingForServer) {
			// Server hasn't answered yet!
			serverIsLate = true;	// When it answers, it will launch immediately
			posixTimeInterstitialWasDue = System.currentTimeMillis();
			return;
		}
        // Also reached when the server reply named no view. The round ends as a success with zero
        // delay, so later calls do nothing.
        if (pendingMarketingView == null) {
			Utils.DLog.i(TAG(),"triggerMarketingViewImmediately(): No views scheduled");
			hasHandledMarketingViews = true;
			writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_SUCCESS);
			writePrefs(MARKETINGSTATUS_DELAY, 0L);
        	return;
        }
        try {
            // Loads the class by name through reflection. An unknown name or failed construction
            // lands in the catch, which stores status exception and leaves
            // hasHandledMarketingViews false.
            Class clazz = Class.forName(pendingMarketingView);
            if (Activity.class.isAssignableFrom(clazz)) {
            	activity.startActivity(new Intent(activity,clazz));
            	hasHandledMarketingViews = true;
			} else if (Dialog.class.isAssignableFrom(clazz)) {
				// Dialogs are instantiated through their public constructor taking a single
				// Context, with the activity as argument.
				Constructor ctor = clazz.getConstructor(Context.class);
				ctor.newInstance(activity);
            	hasHandledMarketingViews = true;
			}
        	writePrefs(MARKETINGSTATUS_DATE_LAST_DISPLAY, MSDate.FAMDateString());
			writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_SUCCESS);
			writePrefs(MARKETINGSTATUS_DELAY, 0L);
        } catch (Throwable e) {
        	Utils.DLog.e(TAG(),"triggerMarketingViewImmediately(): Invalid view scheduled or internal error");
            e.printStackTrace();
			writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_EXCEPTION);
        }        
	}	
	
	/**
	 * Compares day stamps as integers and returns true when the stored last-display day is equal
	 * to or later than today's MSDate.FAMDateString. With nothing stored, the default in the call
	 * is compared instead. Both strings must parse as int, or NumberFormatException is thrown.
	 */
	public static boolean displayedToday() {
		String	dateLastMarketingShowing = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE).getString(MARKETINGSTATUS_DATE_LAST_DISPLAY,"20000101");
		String	todaysDateString = MSDate.FAMDateString(); 
		return ((Integer.parseInt(dateLastMarketingShowing) >= Integer.parseInt(todaysDateString)));
	}
	
	
	/**
	 * Posts a task that waits the interstitialTimeout value from ABTestingManager, in
	 * milliseconds, then tries to show the view in the given activity. Each call posts its own
	 * task.
	 */
	public synchronized static void triggerMarketingViewWithPrescribedDelay(final RootActivity context) {
		// Held weakly so a pending task doesn't keep the activity alive; a collected activity
		// leads to status fail.
		final WeakReference<RootActivity> delayedLaunchContext = new WeakReference<RootActivity>(context);
		
		Runnable task = new Runnable() {
			public void run() {
				RootActivity localContext = null;
				
				if (delayedLaunchContext != null) {
					localContext = delayedLaunchContext.get();
				}
				
				if (localContext == null) {
					Utils.DLog.e(TAG(),"MarketingManager. Delay elapsed, context no longer valid, NOT triggering popups view");
					writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_FAIL);
					return;
				}
				
				if (! localContext.canShowInterstitial()) {
					Utils.DLog.e(TAG(),"MarketingManager. Delay elapsed, popups view deferred");					
					writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_DEFER);
					return;
				}
				
				Utils.DLog.i(TAG(), "MarketingManager. Delay elapsed, triggering popups view");
				// If the server hasn't answered yet, this only marks the view overdue and the flag
				// stays false, so nothing more is written here.
				triggerMarketingViewImmediately(localContext);
				if (hasHandledMarketingViews) {
					writePrefs(MARKETINGSTATUS_STATUS, MARKETINGSTATUS_STATUS_SUCCESS);
					writePrefs(MARKETINGSTATUS_DELAY, 0L);
				}
			}};
		int delay = ABTestingManager.getValueFor("interstitialTimeout");
		marketingDelayHandler.postDelayed(task, delay);
	}
	
	/**
	 * Builds a GET URL carrying the requested size, the full-screen flag as 1 or 0, and device,
	 * locale, app and day data. If package info can't be read, app and versionName stay ERROR and
	 * versionCode stays -1. The one-argument URLEncoder.encode uses the platform default charset.
	 */
	public final static String miniNewsURL(final boolean isFullScreen, final int width, final int height) {
		String app = "ERROR";		
		String lang = Locale.getDefault().getLanguage();		
		String country = Locale.getDefault().getCountry();
		String locale = Locale.getDefault().toString();
		int os = Build.VERSION.SDK_INT;
		String device = URLEncoder.encode(Build.MODEL);
		String udid = Settings.Secure.getString(MSBaseConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);		
		String dateString = MSDate.FAMDateString();
		
		String versionName = "ERROR";
		int    versionCode = -1;
		
		try {
			PackageInfo packageInfo = MSBaseConfig.getContext().getPackageManager().getPackageInfo(MSBaseConfig.getContext().getPackageName() , 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			app = packageInfo.packageName;
		}
		catch (Throwable exception) {
			// keep the error defaults
		}
		
		String size = URLEncoder.encode(Utils.deviceSize());		
		String density = Utils.getDensity(MSBaseConfig.getContext());
		String currency = String.valueOf(NumberFormat.getInstance().getCurrency());
		
		return MININEWSURLSTRING + "?size=" + size + "&width=" + width + "&height=" + height + "&density=" + density + 
				"&app=" + app + "&versionName=" + URLEncoder.encode(versionName) + "&versionCode=" + versionCode + 
				"&udid=" + udid + "&device=" + device + "&fullscreen=" + (isFullScreen ? 1 : 0) + "&lang=" + lang +
				"&locale=" + locale + "&country=" + country + "&os=" + os + "&apiLevel=" + Build.VERSION.SDK_INT + 
				"&current=" + currency + "&date=" + dateString;
	}


	/* Marketing status */
	public static String getMarketingStatusJSONDictionaryString() {
		// Returns {} until a marketing name has been stored. Otherwise all three values are
		// emitted as quoted strings, including the delay, with - or -1 where a key is missing.
		SharedPreferences	prefs = MSBaseConfig.getContext().getSharedPreferences(MarketingManager.MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);
		if (prefs.getString(MarketingManager.MARKETINGSTATUS_NAME, null) == null){
			return "{}";
		}
		String				dictionaryString;
		try {
			dictionaryString = "{" + 
						"\"" + MARKETINGSTATUS_STATUS 	+ "\":" + "\"" + prefs.getString(MARKETINGSTATUS_STATUS, "-") 	+ "\"," +
						"\"" + MARKETINGSTATUS_DELAY 	+ "\":" + "\"" + prefs.getLong(MARKETINGSTATUS_DELAY, -1) 	+ "\"," +
						"\"" + MARKETINGSTATUS_NAME 	+ "\":" + "\"" + prefs.getString(MARKETINGSTATUS_NAME, "-") 	+ "\"" +
		"}";
		} catch (Throwable e) {
			e.printStackTrace();
			dictionaryString = "{\"" + MARKETINGSTATUS_STATUS +"\":fail\"}";
		}
		return dictionaryString;
	}
	
		
	/**
	 * Each overload opens the marketingStatus file and commits synchronously, so the value is
	 * stored before the call returns.
	 */
	private static void writePrefs(final String varName, final boolean val) {
		SharedPreferences 				prefs = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);		
		SharedPreferences.Editor		prefseditor = prefs.edit();
		prefseditor.putBoolean(varName, val);
		prefseditor.commit();
	}

	private static void writePrefs(final String varName, final long val) {
		SharedPreferences 				prefs = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);		
		SharedPreferences.Editor		prefseditor = prefs.edit();
		prefseditor.putLong(varName, val);
		prefseditor.commit();
	}	

	private static void writePrefs(final String varName, final int val) {
		SharedPreferences 				prefs = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);		
		SharedPreferences.Editor		prefseditor = prefs.edit();
		prefseditor.putInt(varName, val);
		prefseditor.commit();
	}	
	
	private static void writePrefs(final String varName, final String val) {
		SharedPreferences 				prefs = MSBaseConfig.getContext().getSharedPreferences(MARKETINGSTATUSPREFS, Context.MODE_PRIVATE);		
		SharedPreferences.Editor		prefseditor = prefs.edit();
		prefseditor.putString(varName, val);
		prefseditor.commit();
	}		

	public final static String TAG() {
		return "MarketingManager";
	}
}
