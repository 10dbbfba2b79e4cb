/*
 * Reports an app open to the registration server in the background and hands the reply to
 * RegisterAppOpenDelegate. registerAppOpen snapshots the marketing and interstitial status strings
 * on the calling thread. doInBackground merges them into the device statistics, POSTs them
 * form-encoded and parses the JSON reply into a map. onPostExecute then routes that map to
 * handleResult, or to handleFailure when it holds errorString.
 */
package com.velneza.common.feedback;

import android.content.Context;
import android.os.AsyncTask;

import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;
import com.velneza.common.chartboost.InterstitialAdStats;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RegisterAppOpen extends AsyncTask<Object, Integer, HashMap<String, Object>> {
	private final	RegisterAppOpenDelegate		delegate;
	private final	Context						context;
	private final	String						marketingStatusJSONDictionaryString;
	private final	String						interstitialAdStatusJSONDictionaryString;

	
	public RegisterAppOpen(final Context _context, final RegisterAppOpenDelegate _delegate, final String _marketingStatusJSONDictionaryString, final String _interstitialAdStatusJSONDictionaryString) {
		super();
		this.delegate = _delegate;
		this.context = _context;
		marketingStatusJSONDictionaryString = _marketingStatusJSONDictionaryString;
		interstitialAdStatusJSONDictionaryString = _interstitialAdStatusJSONDictionaryString;
	}
	
	public static void registerAppOpen(final Context context) {
		String marketingStatusJSONDictionaryString = MarketingManager.getMarketingStatusJSONDictionaryString();
		String interstitialAdStatusJSONDictionaryString = InterstitialAdStats.getInterstitialAdStatusJSONDictionaryString();
		new RegisterAppOpen(context, new RegisterAppOpenDelegate(), marketingStatusJSONDictionaryString, interstitialAdStatusJSONDictionaryString).execute();
	}
	
	/**
	 * Every pair is prefixed with &, so the fixed a=1 lead avoids a first-item check. Values are
	 * URL-encoded, keys are not, and order follows HashMap iteration. For a map holding only
	 * os=30, the result is a=1&os=30.
	 */
	public String hashmapToPostString(HashMap<String,String> map) {
		String 	result = "a=1";
		
		for (String key : map.keySet()) {
			result = result 
				+ "&" + key + "=" + URLEncoder.encode(map.get(key));
		}

		return result;
	}
	
	@Override
	protected HashMap<String,Object> doInBackground(Object... params) {
        Utils.DLog.i(TAG(), "RegisterAppOpen thread running");

		try {
			HttpURLConnection httpcon;
			URL url;
			
			url = new URL(MSBaseConfig.get("KEY_APPREGISTRATIONURLSTRING"));
			httpcon = (HttpURLConnection) url.openConnection();
			// Read timeout is 10 s and connect timeout is 15 s; an expiry throws into the catch.
			httpcon.setReadTimeout(10000);
			httpcon.setConnectTimeout(15000); 
			httpcon.setDoInput(true);

			Utils.DLog.e(TAG(), "interstitialAdStatus:" + interstitialAdStatusJSONDictionaryString);
			HashMap<String,String> statistics = RegisterAppOpenStatistics.statistics(context);
			statistics.put(MarketingManager.MARKETINGSTATUSPREFS, marketingStatusJSONDictionaryString);
		    statistics.put("interstitialAdStatus", interstitialAdStatusJSONDictionaryString);
		    String	postString = hashmapToPostString(statistics);
		    Utils.DLog.e(TAG(), "POST DATA TO SEND TO SERVER:" + postString);
		    httpcon.setRequestProperty("Content-Length", "" + postString.getBytes().length);
			httpcon.setRequestProperty("Content-Language", "en-US");
			httpcon.setRequestMethod("POST");		    
		    
			Utils.DLog.e(TAG(), TAG() + "REGISTER APP OPEN POST STRING: " + MSBaseConfig.get("KEY_APPREGISTRATIONURLSTRING") + postString);
			httpcon.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(httpcon.getOutputStream());
			wr.writeBytes(postString);
			wr.flush();
			wr.close();
			int responseCode = httpcon.getResponseCode();
			// A non-OK reply only has its first error line logged and reading continues. For 4xx
			// or 5xx codes getInputStream throws, so the catch turns the reply into an
			// errorString.
			if(responseCode != HttpURLConnection.HTTP_OK) {				
				BufferedReader	in;				
				in = new BufferedReader(
								new InputStreamReader(
								httpcon.getErrorStream(), "UTF-8"));
				String inputLine;
				inputLine = in.readLine();
				in.close();
				Utils.DLog.e(TAG(), "Server Error Response received: " + inputLine );
				
				
			}
			InputStream is = httpcon.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// Lines are rejoined with carriage returns, which the JSON parser treats as
			// whitespace.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			
			String serverResponseString = response.toString();
			
			Utils.DLog.i(TAG(), "######HTTP RESPONSE:" + serverResponseString);
			
			HashMap<String, Object> 	result = new HashMap<String, Object>();
			JSONObject				 	json = new JSONObject(serverResponseString);
			
			// Top-level keys are copied with their parsed JSON values, so nested objects stay
			// JSONObject instances, as the delegate's cast of abTestingValues expects.
			Iterator<?> keys = json.keys();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				result.put(key, json.get(key));
			}
			
			return result;
			
		} catch (Throwable exception) {
			// Any failure, parse errors included, becomes a map whose only entry is the stack
			// trace under errorString.
			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();			
			HashMap<String, Object> result = new HashMap<String, Object>();
			
			result.put("errorString", stackTrace);
			return result;
		}
	}
	
	@Override
    public void onPostExecute(HashMap<String, Object> dictionary) {
		// Runs on the UI thread. A server reply that itself contains an errorString key is also
		// treated as a failure.
		if (dictionary.get("errorString")==null){
			delegate.handleResult(context, dictionary);
		} else {
			delegate.handleFailure(context, (String)dictionary.get("errorString"));
		}		
		
	}

	public static String TAG() {
		return "RegisterAppOpen";
	}
}
