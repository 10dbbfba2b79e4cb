package com.velneza.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.velneza.common.IMyApp;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

public abstract class RootActivity extends Activity {

	public final boolean isMainScreen = false;
	public static MenuItem INFOBUTTON;
	protected boolean mResumed;
	protected IMyApp mMyApp;

	private long mTimeLoaded;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to implement IMyApp; otherwise it throws
		// ClassCastException.
		mMyApp = (IMyApp) getApplicationContext();
		initialiseLibraries();
	}

	/**
	 * Registers this activity with {@link Utils} and starts the Flurry
	 * session for this page
	 */
	@Override
	protected void onStart() {
        // Registers with Utils before super.onStart. It is undone by Utils.unregister in
        // onDestroy.
        Utils.register(this);
		// update the flurry session
		FlurryAgent.onStartSession(this, MSBaseConfig.get("KEY_FLURRY_CODE"));
		FlurryAgent.onEvent("Loading page " + TAG());
		FlurryAgent.onPageView();
		
		super.onStart();
	}


	/**
	 * Ends the Flurry session for this activity
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * Clears this activity as the app's current activity and logs the pause
	 */
	@Override
	protected void onPause() {
		// Clears the current-activity reference before logging, so the app never points to a
		// paused activity.
		clearReferences();
		FlurryAgent.onEvent("Pausing page " + makeFlurrySuffix());
        mResumed = false;
		super.onPause();
		System.gc();
	}


	/**
	 * Sets this activity as the app's current activity and records the time
	 * it was resumed
	 */
	@Override
	protected void onResume() {
		mMyApp.setCurrentActivity(this);
		// Start time for makeFlurrySuffix. It is reset on every resume.
		mTimeLoaded = System.currentTimeMillis();
		FlurryAgent.onEvent("Resuming page " + TAG());
        mResumed = true;
		super.onResume();
	}



	/**
	 * Called when the activity is finished: clears the current activity
	 * reference and unregisters this activity from {@link Utils}
	 */
	@Override
	protected void onDestroy() {
		clearReferences();
        Utils.unregister(this);
		super.onDestroy();
		System.gc();
	}

	/**
	 * Clears the app's current activity only if it is still this one. If another activity already
	 * resumed and took over, its reference is kept.
	 */
	private void clearReferences() {
        RootActivity currActivity = mMyApp.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			mMyApp.setCurrentActivity(null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * This returns a string by which we can identify this activity
	 * 
	 * @return the identifier of this activity
	 */
	public abstract String TAG();

	/**
	 * Used to make the Flurry suffix used in logging the user eventing.
	 * 
	 * It appends the time this activity has lasted, calculating from the
	 * onResume call.
	 * 
	 * @return suffix  the name of the screen plus how long it has lasted
	 */
	public final String makeFlurrySuffix() {
		final long current = System.currentTimeMillis();
		// Milliseconds since the last onResume. For example, a resume at 1000 and a pause at 4500
		// gives "TAG (3500)".
		final long lastEvent = current - mTimeLoaded;
		return TAG() + " (" + lastEvent + ")";
	}

    /**
     * Override to restrict showing an interstitial on this activity
     * @return whether an interstitial may be shown
     */
    public boolean canShowInterstitial() {
        return true;
    }

    /**
     * Hook for subclasses to initialise libraries; called from onCreate
     */
    public void initialiseLibraries() {
    }

}
