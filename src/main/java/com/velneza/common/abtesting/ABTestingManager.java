/*
 * Holds integer A/B testing parameters in a static map that is filled lazily, first from a
 * serialized file in app-private storage and then from a bundled raw JSON resource. getValueFor
 * triggers that load on first use. setParameters takes a newer JSON object, swaps in the whole map
 * when it parses, and writes it back to the file so the next launch starts from those values.
 * Every parse goes through ABTestingParser.
 */
package com.velneza.common.abtesting;

import android.content.Context;

import com.velneza.common.MSBaseConfig;
import com.velneza.common.R;
import com.velneza.common.Utils;
import com.velneza.common.abtesting.content.CustomObjectInputStream;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ABTestingManager {
	/**
	 * Null until update loads it or setParameters succeeds; it is always replaced as a whole,
	 * never merged key by key.
	 */
	private static HashMap<String, Integer> config;
	public static final String AB_VALUES_CACHE_FILE = "ab_values_cache";
	// AB testing values:
	public static final String ABKEY_LOCALNOTIFICATIONTIME = "localNotificationTime";
	public static final String ABKEY_NUMSWIPESBEFOREINTERSTITIAL = "numSwipesBeforeInterstitial";
	public static final String ABKEY_INTERSTITIALTIMEOUT = "interstitialTimeout";
	
	
	public static final String TAG()	{
		return "ABTestingManager";
	}
	/**
	 * The key must be present, because the Integer taken from the map is unboxed to the int return
	 * value.
	 */
	public static int getValueFor(String key) {
		if (config == null)
			update();
		return config.get(key);
	}

	public static void setParameters(JSONObject jsonConfig) {
		if (jsonConfig == null) {
			Utils.DLog.e(TAG(), "JsonConfig is null");
			return;
		}

		// Make sure all values in place:
		update();
		// update has already run, so a rejected JSON still leaves the cached or bundled values in
		// place rather than null.
		HashMap<String, Integer> parse = ABTestingParser.parseJsonValues(jsonConfig.toString());

		// Only to modify in-memory values if parsing succeeded
		if (parse != null) {
			// The parsed map replaces the old one outright, so a key missing from the new JSON is
			// gone both in memory and in the saved file.
			config = parse;
			// Save to cache for next time
			saveValuesToCache(parse);
		} else {
			Utils.DLog.e(TAG(), "unable to set parameters - passed invalid jsonConfig");
		}
	}

	/**
	 * The saved file wins over the bundled resource; if both return null, config stays null.
	 */
	private static void update() {
		// First try to load any saved values from the cache
		if (config == null)
			config = loadValuesFromCache();
		// Fall-back on hard-coded AB testing values on initial startup
		if (config == null)
			config = loadInitialValuesFromDisc();
	}

	// Load initial options from disc:
	// The resource AB Testing values file initial values are hard-coded:
	private static HashMap<String, Integer> loadInitialValuesFromDisc() {
		// Lines are joined with no separator, which JSON tolerates because line breaks are only
		// whitespace between tokens. Malformed JSON returns null through the parser, not through
		// the IOException branch.
		try (InputStream inputStream = MSBaseConfig.getContext().getResources().openRawResource(R.raw.abtestingvalues)) {
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String str;
			while ((str = reader.readLine()) != null) {
				buffer.append(str);
			}

			return ABTestingParser.parseJsonValues(buffer.toString());
		} catch (IOException ioE) {
			Utils.DLog.e(TAG(), "Exception reading in initial quotes file");
			ioE.printStackTrace();
			Utils.DLog.i(TAG(), "Failing at " + System.currentTimeMillis());
			return null;
		}
	}

	private static void saveValuesToCache(HashMap<String, Integer> abValuesDictionary) {
		// Any failure, including one while serializing, is logged and dropped, so the in-memory
		// values still apply for this run.
		try (FileOutputStream fileOut = MSBaseConfig.getContext().openFileOutput(AB_VALUES_CACHE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {

			objectOut.writeObject(abValuesDictionary);
			objectOut.close();
		} catch (Throwable thrown) {
			Utils.DLog.e(TAG(), "Error saving quotes to cache:");
			thrown.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, including a missing file on first launch, which makes update
	 * fall back to the resource.
	 */
	private static HashMap<String, Integer> loadValuesFromCache() {
		try (FileInputStream fileIn = MSBaseConfig.getContext().openFileInput(AB_VALUES_CACHE_FILE);
			CustomObjectInputStream objectIn = new CustomObjectInputStream(fileIn)) {

			return (HashMap<String, Integer>) objectIn.readObject();
		} catch (Throwable thrown) {
			Utils.DLog.e(TAG(), "Error saving quotes to cache:");
			thrown.printStackTrace();
		}

		return null;
	}
}
