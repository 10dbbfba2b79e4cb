/*
 * Turns flat JSON object text into a map from each top-level key to its integer value, or null if
 * anything fails.
 */
package com.velneza.common.abtesting;

import com.velneza.common.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ABTestingParser {
	public static HashMap<String, Integer> parseJsonValues(String stringValue) {
		JSONObject resultObj;
		HashMap<String, Integer> returnValues = new HashMap<String, Integer>();
		try {
			resultObj = new JSONObject(stringValue);
			Iterator keys = resultObj.keys();
			while (keys.hasNext()) {
				Object currKey = keys.next();
				// A value not returned as Integer, such as a string or 1.5, throws here and
				// discards the whole map.
				Integer currInteger = (Integer) resultObj.get((String) currKey);
				returnValues.put((String) currKey, currInteger);
			}
			return returnValues;
		} catch (Throwable e) {
			Utils.DLog.e("ABTestingParser", "Cannot parse JSON");
			e.printStackTrace();
		}

		return null;
	}
}
