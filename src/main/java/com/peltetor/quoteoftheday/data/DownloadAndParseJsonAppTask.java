/*
 * Fetches one URL on a background thread and hands back the JsonParser's list of JsonData. The URL
 * error, UserException, IOException and JSONException are each turned into an error record
 * inserted at index 0 with mError set, which AppData.taskEnd checks. On the UI thread the list
 * goes to the listener from onPostExecute, or from onCancelled if the task was cancelled. Both
 * callbacks do nothing when the listener is null, which is the state AppData.iCancelRequests
 * leaves behind.
 */
package com.peltetor.quoteoftheday.data;

import android.os.AsyncTask;

import com.peltetor.quoteoftheday.R;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * This class fetches a parsed JSON object from the server (asynchronously)
 */
public class DownloadAndParseJsonAppTask extends AsyncTask<String, Integer, ArrayList<JsonData>> {

    private static final String TAG = "com.velneza.common.appdata.DownloadAndParseJsonAppTask";
    private JsonParser mJsonParser;
    /**
     * Typed as AppData rather than DownloadAndParseJsonInterface; null means results are dropped.
     */
    private AppData mListener;
    
    public static interface DownloadAndParseJsonInterface {
    	public void taskEnd(ArrayList<JsonData> aArray);
    }
    
    @Override
    protected ArrayList<JsonData> doInBackground(String... params) {
    	
        Utils.DLog.i(TAG, "Parsing in background, URL = " +params[0]);
        // Created before the try block, so every catch branch can add its error record to this
        // parser's list.
        mJsonParser = new JsonParser(this);
        try {
            URL url = new URL(params[0]);
            mJsonParser.downloadAndParse(url);
        } catch (MalformedURLException mue) {
        	Utils.DLog.i(TAG, "MalformedURLException caught");
            Utils.DLog.e(TAG, "URL invalid");
	        JsonData jsonData = new JsonData();
            // Inserting at index 0 puts the error record first even if the parser had already
            // added records.
            mJsonParser.mArrayJsonData.add(0, jsonData);
    		mJsonParser.mArrayJsonData.get(0).mError = true;

        	// The message is taken from string resources only while a listener is set.
        	if (mListener != null)
        		mJsonParser.mArrayJsonData.get(0).mErrorMsg =
        		(String) MSBaseConfig.getContext().getResources().getText(R.string.NO_CONNECTION_US_FETCHING);
        } catch (UserException ue) {
        	Utils.DLog.i(TAG, "UserException caught");
	        JsonData jsonData = new JsonData();
            mJsonParser.mArrayJsonData.add(0, jsonData);
    		mJsonParser.mArrayJsonData.get(0).mError = true;
        } catch (IOException ioe) {
        	Utils.DLog.e(TAG, "IOException caught");
        	ioe.printStackTrace();
            JsonData jsonData = new JsonData();
            mJsonParser.mArrayJsonData.add(0, jsonData);
    		mJsonParser.mArrayJsonData.get(0).mError = true;
        	if (mListener != null)
        		mJsonParser.mArrayJsonData.get(0).mErrorMsg = (String) MSBaseConfig.getContext().getResources().getText(R.string.NO_CONNECTION_US_FETCHING);
        } catch (JSONException je) {
        	Utils.DLog.e(TAG, "JSONException caught");
        	je.printStackTrace();
            JsonData jsonData = new JsonData();
            mJsonParser.mArrayJsonData.add(0, jsonData);
    		mJsonParser.mArrayJsonData.get(0).mError = true;
        	if (mListener != null)
        		mJsonParser.mArrayJsonData.get(0).mErrorMsg = (String) MSBaseConfig.getContext().getResources().getText(R.string.NO_CONNECTION_US_FETCHING);
        }

        Utils.DLog.i(TAG, "Returning from doInBackground");
        // this causes onProgressUpdate(Object ... params) to be executed
        publishProgress(2);
        return mJsonParser.mArrayJsonData;
    }
    
    /**
     * Package-private wrapper that lets other classes in this package, such as the parser it is
     * passed to, call the protected publishProgress.
     */
    void pubProgress(Integer progress) {
    	publishProgress(progress);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    	String text;

    	if (mListener != null)
    		text = (String) MSBaseConfig.getContext().getText(R.string.Loading___);

    	switch (progress[0]) {
    		case 0:
    	    	if (mListener != null)
    	    		text = (String) MSBaseConfig.getContext().getText(R.string.Loading___);
    			break;
    		case 1:
    	    	if (mListener != null)
    	    		text = (String) MSBaseConfig.getContext().getText(R.string.Loading___);
    			break;
    		case 2:
    	    	if (mListener != null)
    	    		text = (String) MSBaseConfig.getContext().getText(R.string.Loading___);
    			break;
    	}
    }
    
    /**
     * @param aListener The Caller
     */
    public void setListener(AppData aListener) {
        mListener = aListener;
    }
    
    @Override
    protected void onPostExecute(ArrayList<JsonData> results) {
        Utils.DLog.i(TAG, "onPostExecute called");
        if (mListener != null) {
        	mListener.taskEnd(results);
        }
    }
    
    
    /**
     * Reached instead of onPostExecute after cancel; the listener then gets the same list a normal
     * finish would give.
     */
    @Override
    protected void onCancelled(ArrayList<JsonData> results) {
        Utils.DLog.i(TAG, "onCancelled called");
        if (mListener != null) {
        	mListener.taskEnd(results);
        }
    }
}
