/*
 * Fetches a JSON document over HTTP and turns each record of its apps array into a JsonData in
 * mArrayJsonData. Through the owning DownloadAndParseJsonAppTask it reports progress 0 before
 * connecting and 1 once the body is read. The task calls downloadAndParse and then reads the list,
 * and an error field in the answer becomes a UserException instead of records.
 */
package com.peltetor.quoteoftheday.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the deals JSON ({"apps": [records]}, or {"error": message}) and fills one JsonData
 * per record into mArrayJsonData, which the task returns.
 */
public class JsonParser {
    /**
     * Records go in the order of the apps array, and a parse failure partway leaves the records
     * before it in place.
     */
    public final ArrayList<JsonData> mArrayJsonData = new ArrayList<JsonData>();
    private final DownloadAndParseJsonAppTask mTask;

    public JsonParser(DownloadAndParseJsonAppTask task) {
        mTask = task;
    }

    public void downloadAndParse(URL url) throws IOException, JSONException, UserException {
        mTask.pubProgress(0);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // It waits ten seconds for data and fifteen to connect, and a timeout reaches the caller
        // as an IOException.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        StringBuilder body = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            body.append(line);
        }
        in.close();
        mTask.pubProgress(1);

        JSONObject json = new JSONObject(body.toString());
        // The error field is checked before apps, so an error answer adds nothing to the list.
        if (json.has("error")) {
            throw new UserException(json.getString("error"));
        }
        JSONArray apps = json.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            JsonData data = new JsonData();
            // Every getX field is required, and a missing or mistyped one throws JSONException and
            // stops the loop; only the two screenshot arrays are optional.
            data.mDateString = app.getString("date");
            data.mPresentNumber = app.getInt("presentNumber");
            data.mApplicationID = app.getString("appId");
            data.mSurpriseID = app.getString("surpriseId");
            data.mTitle = app.getString("title");
            data.mDeveloper = app.getString("developer");
            data.mDescription = app.getString("description");
            data.mWhyWeLikeIt = app.getString("whyWeLikeIt");
            data.mOriginalPrice = app.getDouble("originalPrice");
            data.mCurrentPrice = app.getDouble("currentPrice");
            data.mIconURL = app.getString("iconURL");
            data.mLargeIconURL = app.getString("largeIconURL");
            data.mScreenshots = strings(app.optJSONArray("screenshots"));
            data.mScreenshotsLandscape = strings(app.optJSONArray("screenshotsLandscape"));
            data.mUserRating = app.getDouble("userRating");
            data.mUserRatingCount = app.getInt("userRatingCount");
            data.mFacebookLikes = app.getInt("facebookLikes");
            data.mLink = app.getString("link");
            data.mLastModified = app.getString("lastModified");
            mArrayJsonData.add(data);
        }
    }

    /**
     * A missing array gives an empty one, as AppData.saveJson reads the lengths.
     */
    private static String[] strings(JSONArray array) throws JSONException {
        // With a null array the length is 0, so the loop never touches array.
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }
}
