/*
 * Mutable record for one server entry: the JsonParser fills it, AppData.saveJson writes each field
 * to preferences, and the error fields carry failures from DownloadAndParseJsonAppTask. Most
 * fields default to empty strings or zero, so a record with missing fields can still be stored.
 * The two screenshot arrays start as null and must be set before the record is saved, because
 * saveJson reads their lengths.
 */
package com.peltetor.quoteoftheday.data;

import java.util.Arrays;

/**
 * This class is loaded up with data, which we get from the server
 */
public final class JsonData {
    // Fields, should be populated by the downloader
	
	public int          mPresentNumber = 0;
	public String       mApplicationID = "";
	public String       mTitle = "";
	public String       mDeveloper = "";
	public String       mDescription = "";
	public String		mWhyWeLikeIt = "";
	public double       mOriginalPrice = 0.0;
	public double       mCurrentPrice = 0.0;
	public String       mIconURL = "";
	public String       mLargeIconURL = "";
	public String[]     mScreenshots;
	/**
	 * Holds flags by index that match mScreenshots; entries are stored as strings and later read
	 * with Boolean.parseBoolean.
	 */
	public String[]     mScreenshotsLandscape;
	public double       mUserRating = 0.0;
	public int          mUserRatingCount = 0;
	public int          mFacebookLikes = 0;
	public String       mLink = "";
	/**
	 * Set to true only on the error record that the task puts at index 0.
	 */
	public boolean      mError = false;
	public String       mErrorMsg = null;
	/**
	 * Written with "" prepended, so a null value is stored as the text "null".
	 */
	public String		mLastModified = null;
    /**
     * The value "bonus" sends the record to a file named by mPresentNumber; any other value is
     * used as the file-name suffix.
     */
    public String		mDateString = "30041988";
    public String		mSurpriseID = "0";

    @Override
    public final String toString() {
        return "JsonData{"
        		+ "\n" + "mPresentNumber:" + mPresentNumber
        		+ "\n" + "mApplicationID:" + mApplicationID
                + "\n" + "mTitle:" + mTitle
                + "\n" + "mDeveloper:" + mDeveloper
                + "\n" + "mDescription:" + mDescription
				+ "\n" + "mWhyWeLikeIt:" + mWhyWeLikeIt
                + "\n" + "mOriginalPrice:" + mOriginalPrice
                + "\n" + "mCurrentPrice:" + mCurrentPrice
                + "\n" + "mIconURL:" + mIconURL
				+ "\n" + "mLargeIconURL:" + mLargeIconURL
				+ "\n" + "mScreenshots:" + Arrays.toString(mScreenshots)
                + "\n" + "mScreenshotsLandscape:" + Arrays.toString(mScreenshotsLandscape)
                + "\n" + "mUserRating:" + mUserRating
                + "\n" + "mUserRatingCount:" + mUserRatingCount
                + "\n" + "mFacebookLikes:" + mFacebookLikes
                + "\n" + "mLike:" + mLink
                + "\n" + "mError:" + mError
                + "\n" + "mErrorMsg:" + mErrorMsg
                + "\n" + "mLastModified:" + mLastModified
                + "\n" + "mDateString:" + mDateString
                + "\n" + "mSurpriseID:" + mSurpriseID
                + "\n" + "}\n";
    }
}
