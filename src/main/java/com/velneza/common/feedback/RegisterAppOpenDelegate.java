/*
 * Acts on a successful registration reply by resetting the main-page counter, applying A/B
 * parameters, then passing the named marketing view to MarketingManager. Failures are only logged.
 */
package com.velneza.common.feedback;

import android.content.Context;

import com.velneza.common.Utils;
import com.velneza.common.abtesting.ABTestingManager;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterAppOpenDelegate {
	public static final	String MARKETINGINTENTNAME = "marketingIntentName";
	public static final	String ABTESTINGVALUES = "abTestingValues";

	public void handleResult(final Context context, final HashMap<String,Object> result) {
		RegisterAppOpenStatistics.resetMainPageLoadsSinceLastMarketingView(context);
		// A missing key passes null; a present value must be a JSONObject for this cast.
		ABTestingManager.setParameters((JSONObject)result.get(ABTESTINGVALUES));		
		MarketingManager.scheduleMarketingView((String)result.get(MARKETINGINTENTNAME));
    }

    public void handleFailure(final Context context, final String errorString) {
        Utils.DLog.e(TAG(), "######FAIL#######" + errorString);
    }

	public final static String TAG() {
		return "RegisterAppOpenDelegate";
	}
}
