package com.peltetor.quoteoftheday.activities.quotes.content;

import com.velneza.common.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Update this class if the JSON scheme changes on server
 */

public class QuoteParser {
	public static HashMap<String, Quote> parseJsonQuotes(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			HashMap<String, Quote> quotesDict = new HashMap<String, Quote>();
			
			//Fill the quotesDict with quotes...
			for (Iterator<String> ki = jo.keys(); ki.hasNext(); ) {
				String key = ki.next();
				// Each top-level key is a date and its value an object; any other value type
				// throws, and the whole parse then returns null.
				JSONObject value = (JSONObject) jo.get(key);
				
				/*
				 * Read the quote fields...
				 * WARNING! If the json structure changes, this will need to be adjusted.
				 */
                final String content = value.getString("Value");
                final String authorRaw = value.getString("Author");
				final String notificationText = value.getString("NotificationText");

                String author = authorRaw.replaceAll("\n", "");
                // Removing newlines keeps the HTML layout in populateViewWithContent intact.
                String quote = content.replaceAll("\n", "");

                //Remove extra space before the closing character if present
                String penultimateChar = Character.toString(quote.charAt(quote.length() - 2));

                if (penultimateChar.equals(" ")) {
                    // Drops the space before the closing mark, so "Hi !" becomes "Hi!".
                    quote = quote.substring(0, quote.length() - 2) + quote.substring(quote.length() - 1);
                }

                quotesDict.put(key, new Quote(quote, author, notificationText));
			}
			return quotesDict;
		} catch (Throwable t) {
			Utils.DLog.e("QuoteParser", "Cannot parse JSON");
			t.printStackTrace();
		}
		return null;
	}
}
