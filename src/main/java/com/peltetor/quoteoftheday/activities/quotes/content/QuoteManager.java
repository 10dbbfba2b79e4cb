/*
 * Keeps a static map of quotes keyed by numeric date strings and serves it as quote content
 * indexed by date offset. The first access through quotes(), minIndex() or maxIndex() runs
 * update(). update() loads the serialized cache when the stored locale matches the current one,
 * otherwise the bundled raw JSON, and then starts a background download. A successful download is
 * merged into the map, re-cached and announced to the registered DataReadyListeners. Every cache
 * write also records the locale, which the next load uses to decide whether the cache is still
 * valid. quoteForDateString reads the map directly, so one of the update paths must already have
 * filled it.
 */
package com.peltetor.quoteoftheday.activities.quotes.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.peltetor.quoteoftheday.Global;
import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.quotes.model.LanguageModel;
import com.peltetor.quoteoftheday.data.DataReadyListener;
import com.peltetor.quoteoftheday.utils.SharedPreferenceHandler;
import com.velneza.common.MSBaseConfig;
import com.peltetor.quoteoftheday.MSDate;
import com.velneza.common.Utils;
import com.velneza.common.abtesting.content.CustomObjectInputStream;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Wrapper for accessing the day's quote. Quotes are loaded from the cache (or from the bundled
 * quotes file if there is no valid cache), and re-downloaded from the server on each update.
 * 
 * This one will notify listeners on successful download of the data.
 *
 */

public class QuoteManager extends ContentManager {

    /**
     * Shared QuoteManager
     */
    public static final QuoteManager sharedQuoteManager = new QuoteManager();

	/**
	 * The name of the file in app-private storage that holds the serialized map.
	 */
	public static final String QUOTES_CACHE_FILE = "quotes_cache";
	public static final String QUOTES_JSON_URLSTRING = "https://api.dailyquotes.example/android/apps/quote_of_the_day/get_quotes.php";
    private static final String DEVICE_LANGUAGE_FOLDER = "device_language_folder";
    private static final String DEVICE_LANGUAGE = "device_language";

	/**
	 * These hold the smallest and largest map keys parsed as integers, recomputed after every load
	 * or merge.
	 */
	private static int minDate;
	private static int maxDate;
	private static HashMap<String, Quote> quotes;

    /**
     * This is a set, so a listener added twice is still notified only once.
     */
    private static HashSet<DataReadyListener> listeners = new HashSet<DataReadyListener>();

	/**
	 * The map is loaded lazily on first access; later calls return the same map object, which the
	 * download merges into.
	 */
	public static synchronized HashMap<String, Quote> quotes() {
		if (quotes == null) update();
		return quotes;
	}

    /**
     * Min and max date offsets for which quotes exist.
     */
    public synchronized int minIndex() {
        if (quotes == null) update();
        // The stored minimum key is converted back into a date offset through MSDate.
        return MSDate.offsetForDateString("" + minDate);
    }
    public synchronized int maxIndex() {
        if (quotes == null) update();
        // The result is capped at 1: if the latest key maps to offset 5, the maximum index is
        // still 1.
        return Math.min(MSDate.offsetForDateString("" + maxDate),1);
    }

    public static synchronized HashMap<String, Quote> update() {
        // The cache is tried first; it yields null on a locale change or any read error, and then
        // the bundled file is used.
        if ((quotes = loadQuotesFromCache()) == null) quotes = loadInitialQuotesFromDisc();
        // The download runs asynchronously, so this method returns the local map before any server
        // data arrives in onPostExecute.
        new DownloadQuotesTask().execute();
        updateMinAndMaxValues();
        // Saving right away also stores the current locale, so a cache deleted because of a locale
        // change is rebuilt at once from the bundled quotes.
        saveQuotesToCache(quotes);
        return quotes;
    }

    /**
     * Notify listeners that we have some data to work with
     */
    public static void notifyListeners() {
        // When triggered by a download, this runs from onPostExecute on the main thread.
        for (DataReadyListener listener : listeners) {
            listener.dataIsReady();
        }
    }

    public static void addListener(DataReadyListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DataReadyListener listener) {
        listeners.remove(listener);
    }

	private static void updateMinAndMaxValues() {
        // The sentinels let the first key replace both values; for keys "105", "100" and "110",
        // minDate becomes 100 and maxDate 110. Each key must parse as an int.
        minDate = Integer.MAX_VALUE;
        maxDate = Integer.MIN_VALUE;
		for (String key : quotes.keySet()) {
			int date = Integer.parseInt(key);
			if (date < minDate) minDate = date;
			if (date > maxDate) maxDate = date;
		}
	}
	
	private static void saveQuotesToCache(HashMap<String, Quote> quotesDictionary) {
        try {
            // MODE_PRIVATE replaces the whole previous file with the new map.
            FileOutputStream fos = MSBaseConfig.getContext().openFileOutput(QUOTES_CACHE_FILE, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(quotesDictionary);
            oos.close();

            //Save the current language to SharedPreferences
            Context currentActivity = MSBaseConfig.getCurrentActivity() != null ? MSBaseConfig.getCurrentActivity() : MSBaseConfig.getContext();
            // The current activity is used when there is one, else the application context; both
            // open the same named preferences file.
            SharedPreferences sharedPreferencesDeviceLanguage = currentActivity.getSharedPreferences(DEVICE_LANGUAGE_FOLDER, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPreferencesDeviceLanguage.edit();
            // Locale.toString gives values such as "en_GB". It is written after the map, so it
            // labels the cache that was just saved.
            e.putString(DEVICE_LANGUAGE, Locale.getDefault().toString());
            e.apply();
        } catch (Throwable t) {
            Utils.DLog.e("QuoteManager", "Error saving quotes to cache:");
            t.printStackTrace();
        }
	}
	
	private static HashMap<String, Quote> loadQuotesFromCache() {
		try {
            Context currentActivity = MSBaseConfig.getCurrentActivity() != null ? MSBaseConfig.getCurrentActivity() : MSBaseConfig.getContext();
            SharedPreferences sharedPreferencesDeviceLanguage = currentActivity.getSharedPreferences(DEVICE_LANGUAGE_FOLDER, Context.MODE_PRIVATE);

            //Check for language changes (if the user's locale has changed since last startup, then
            //the cache will need to be invalidated).  If the language has not changed,
            //load quotes from disk...
            if (sharedPreferencesDeviceLanguage.getString(DEVICE_LANGUAGE, "").equals(Locale.getDefault().toString())) {
                try (FileInputStream fis = MSBaseConfig.getContext().openFileInput(QUOTES_CACHE_FILE);
                     CustomObjectInputStream ois = new CustomObjectInputStream(fis)) {
                    // The cast is unchecked: the result is whatever object was last written by
                    // saveQuotesToCache.
                    return (HashMap<String, Quote>) ois.readObject();
                }
            } else {
                //...otherwise invalidate the cache if it exists, and return null
                MSBaseConfig.getContext().deleteFile(QUOTES_CACHE_FILE);
                return null;
            }

		} catch (Throwable t) {
			// A missing cache file or a failed deserialization ends here, and null makes update
			// fall back to the bundled quotes.
			Utils.DLog.e("QuoteManager", "Error saving quotes to cache:");
			t.printStackTrace();
		}
		return null;
	}

    /**
     * Load initial quotes from disk
     * @return HashMap<String, Quote> initialQuotes
     */
    private static HashMap<String, Quote> loadInitialQuotesFromDisc() {
        HashMap<String, Quote> initialQuotes;

        // try-with-resources closes the raw resource stream, which the reader wraps.
        try (InputStream stream = MSBaseConfig.getContext().getResources().openRawResource(R.raw.quotes)) {

            StringBuffer json = new StringBuffer();
            String line = "";

            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            // Lines are joined with no separator, so line breaks in the file disappear before
            // parsing.
            while ((line = br.readLine()) != null) {
                json.append(line);
            }

            // QuoteParser returns null for unparsable JSON, and that null is passed on to update.
            initialQuotes = QuoteParser.parseJsonQuotes(json.toString());
        } catch (IOException e) {
            Utils.DLog.e("QuoteParser", "Exception reading in initial quotes file");
            e.printStackTrace();
            Utils.DLog.i("QuotesParser", "Failing at " + (System.currentTimeMillis()));
            // Only IOException is caught here, and it gives null just like a parse failure.
            return null;
        }

        return initialQuotes;
    }

    /**
     * Load quotes from the server, return quotes on success, null on error
     * @return HashMap<String, Quote> quotes
     */
    private static HashMap<String, Quote> loadQuotesFromServer() {
        try {
            URL url = new URL(quotesURLString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s; expiry throws and is caught
            // below as a failure.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setDoInput(true);

            // getResponseCode sends the request; for any status other than 200, only the first
            // line of the error body is logged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
                String error = in.readLine();
                in.close();
                Utils.DLog.e("QuoteManager", "Server Error Response received: " + conn.getResponseCode() + " " + error);
                return null;
            }

            //If we get this far then server response was good
            InputStream stream = conn.getInputStream();

            //Read the response... to get the quote...
            StringBuffer json = new StringBuffer();
            String line = "";

            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                json.append(line);
                // Unlike the bundled loader, '\r' is kept between lines, and the parser strips
                // only '\n'.
                json.append('\r');
            }
            br.close();

            // The result is null if the parse fails, which the task treats as a failed download.
            return QuoteParser.parseJsonQuotes(json.toString());
        } catch (Throwable t) {
            Utils.DLog.e("QuoteManager", "Exception while retrieving quotes from server");
            t.printStackTrace();
            return null;
        }
    }

    /**
     * The String varargs are not used; quotesURLString builds the address inside
     * loadQuotesFromServer.
     */
    private static class DownloadQuotesTask extends AsyncTask<String, Void, HashMap<String, Quote> > {
        @Override
        protected HashMap<String, Quote> doInBackground(String... urls) {
            HashMap<String, Quote> quotes = null;
            try {
                quotes = loadQuotesFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return quotes;
        }

        @Override
        protected void onPostExecute(HashMap<String, Quote> quotes) {
            if (quotes != null) {
                // This merges rather than replaces: server entries overwrite those with the same
                // date key, and dates missing from the response keep their older quotes.
                QuoteManager.quotes.putAll(quotes);
                updateMinAndMaxValues();
                saveQuotesToCache(QuoteManager.quotes);
                // Listeners are notified only on success; a failed download leaves the map
                // unchanged and silent.
                QuoteManager.notifyListeners();
            }
        }
    }

	public static String quotesURLString() {
		String ret = QUOTES_JSON_URLSTRING;
		// app and versionName start as "ERROR" so a failed package lookup still sends values for
		// those parameters.
		String lang = "", locale="", currency="", udid="", device="", date="", os="", app = "ERROR", versionName = "ERROR", apiLevel = "";
        int versionCodeDigits;

        SharedPreferenceHandler prefs = new SharedPreferenceHandler(MSBaseConfig.getContext());

        LanguageModel selectedLanguage = prefs.getLanguage();

        lang = Locale.getDefault().getLanguage();

        if (selectedLanguage != null) {
            // A language chosen in the app's preferences overrides the device language.
            lang = selectedLanguage.getCode();
        }

		locale = Locale.getDefault().toString();
		currency = NumberFormat.getInstance().getCurrency().toString();

        os = String.valueOf(Build.VERSION.SDK_INT);
        try {
            // Only the device model is URL-encoded; the other values are appended as they are.
            device = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        udid = Global.getADID(MSBaseConfig.getContext());
		date = MSDate.FAMDateString();
        apiLevel = String.valueOf(Build.VERSION.SDK_INT);

        //Get the app name too...
        try {
            PackageInfo pInfo = MSBaseConfig.getContext().getPackageManager().getPackageInfo(MSBaseConfig.getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCodeDigits = pInfo.versionCode;
            app = pInfo.packageName;
        } catch (Throwable t) {
            // versionCode falls back to -1 when the package info cannot be read.
            versionCodeDigits = -1;
            versionName = "ERROR";
        }

        /*
         * NB - Always update the API to accomodate anything that you add here...
         */
		ret += "?lang=" + lang +
                     "&locale=" + locale +
                     "&currency=" + currency +
                     "&udid=" + udid +
                     "&device=" + device +
                     "&date=" + date +
                     "&os=" + os +
                     "&apiLevel=" + apiLevel +
                     "&app=" + app +
                     "&versionName=" + versionName +
                     "&versionCode=" + versionCodeDigits;
		// The parameter names and their order are fixed here and must match what the server reads.
		return ret;
	}

    /**
     * Convenience wrapper around quoteForDateString.
     */
    public static Quote quoteForDateOffset(int dateOffset) {
        // The offset is turned into a date string by MSDate and then looked up as a map key.
        String date = MSDate.FAMDateString(dateOffset);
        return quoteForDateString(date);
    }

    public static Quote quoteForDateString(String dateString) {
        //Check if quote too soon...
        Quote ret = quotes.get(dateString);
        final int todayAsInt = Integer.parseInt(MSDate.FAMDateString());

        // Dates are compared as integers, and a future date gets the too-soon quote even if the
        // map holds one for it. A date that is not in the future and has no entry gets the "our
        // fault" placeholder when Utils.isOnline() is true, else the "their fault" one.
        if (Integer.parseInt(dateString) > todayAsInt) {
            //We're too early, return the TOO_EARLY quote.
            return Quote.quoteWithTooSoonMessage();
        } else if (ret != null) {
            //No worries, return the quote in question
            return ret;
        }

        //No quote for this date - create dummy quote to show network error.
        return Utils.isOnline() ?
                Quote.DUMMYQUOTE_NOCONNECTION_OURFAULT :
                Quote.DUMMYQUOTE_NOCONNECTION_THEIRFAULT;
    }
    
    /*
     * QuoteManager ContentManager superclass
     */
    public int count() {
        // This is the number of stored dates, not the span from minIndex to maxIndex, so gaps in
        // the keys make it smaller.
        return quotes.size();
    }

    public void populateViewWithContent(View v, int index) {
        //Don't render the App title by default
        populateViewWithContent(v, index, false);
    }

    /**
     * The quote content and author are inserted into the HTML unescaped, so any markup they
     * contain is interpreted by Html.fromHtml.
     */
    public void populateViewWithContent(View v, int index, boolean showTitle) {
        String text;
        String hideTitleColor = "#737373";
        String hideTitleAlphaCode = "0.5";
        // The lookup goes by date offset, so placeholder quotes are rendered the same way as real
        // ones.
        Quote quote = quoteForDateOffset(index);

        //Decide if we add the app title line
        if (showTitle) {
            text = String.format (
                    ("<html><p><center><i style='filter: alpha(opacity=50);-khtml-opacity: " + hideTitleAlphaCode + ";-moz-opacity: " + hideTitleAlphaCode + ";opacity: " + hideTitleAlphaCode + ";color:rgba(255,255,255," + hideTitleAlphaCode + ");'><font color=" + hideTitleColor + ">%s</font></i></center></p>" +
                            "<p><center>%s</center></p>" +
                            "<p><i><font size=-1><p style='text-align:right'>%s</font></i></p>"),
                    MSBaseConfig.getContext().getString(R.string.SHORT_APP_NAME) + "\u2122", quote.content(), quote.author());
        } else {
            text = String.format (
                    ("<html><p><center>%s</center></p>" +
                            "<p><i><font size=-1><p style='text-align:right'>%s</font></i></p>"),
                    quote.content(), quote.author());
        }
        ((TextView) v).setText(Html.fromHtml(text));
    }

    /**
     * Cropping function - don't want to wrap around with quotes
     */
    public int legaliseIndex(int index) {
        // Indices are clamped, not wrapped: with minIndex -30 and maxIndex 1, 5 gives 1 and -40
        // gives -30.
        if (index > maxIndex()) return maxIndex();
        else if (index < minIndex()) return minIndex();
        else return index;
    }
}
