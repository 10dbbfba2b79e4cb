package com.peltetor.quoteoftheday.activities.quotes.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.share.ShareEngine;

import java.util.Locale;

/**
 * Small class to handle sharing of the quote
 * 
 *
 */

public class ShareManager {
    private static final String TAG = "ShareManager";
    /**
     * Reassigned on every Twitter share and every count query; it holds the leading space and the
     * hashtag.
     */
    private static String TWITTER_TAG = "";
    /**
     * The hashtag and app link lengths are taken off this limit, leaving room for the quote text.
     */
    private static final int TWITTER_MESSAGE_LIMIT = 119;

    private static final String LANGUAGE_RUSSIAN = "ru";
    private static final String LANGUAGE_JAPANESE = "ja";
    private static final String LANGUAGE_CHINESE = "zh";

    public static void share(int shareTo, String text) {
        ShareManager.share(shareTo, text, null);
    }

    public static int charactersAvailableTwitter() {
        TWITTER_TAG = " " + MSBaseConfig.getContext().getString(R.string.APP_HASHTAG);
        String appAddress = MSBaseConfig.get("KEY_APPSTOREURL");
        // The space before the URL counts too: a 10-character tag and a 30-character URL leave 78
        // characters.
        return TWITTER_MESSAGE_LIMIT - (TWITTER_TAG.length() + 1 + appAddress.length());
    }

    /**
     * Share the quote quotation+author
     */
    public static boolean share(int shareTo, String text, Bitmap image) {
        boolean ret = false;
        String currentLanguage = Locale.getDefault().getLanguage();

        ConnectivityManager cm =
                (ConnectivityManager)MSBaseConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        //First test for connection
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            ret = true;
            // Any other platform value returns false without sharing.
            switch(shareTo) {
                case ShareEngine.PLATFORM_FACEBOOK:
                    // For certain languages, we send a blank string to the status update.
                    if(currentLanguage.equals(LANGUAGE_RUSSIAN) || currentLanguage.equals(LANGUAGE_JAPANESE) || currentLanguage.equals(LANGUAGE_CHINESE)){
                        text = "";
                    }
                    ShareEngine.shareFacebook(text, image);
                    break;
                case ShareEngine.PLATFORM_TWITTER:
                    TWITTER_TAG = " " + MSBaseConfig.getContext().getString(R.string.APP_HASHTAG);
                    String appAddress = MSBaseConfig.get("KEY_APPSTOREURL");
                    // For certain languages, we send a blank string to the status update.
                    if(currentLanguage.equals(LANGUAGE_RUSSIAN) || currentLanguage.equals(LANGUAGE_JAPANESE) || currentLanguage.equals(LANGUAGE_CHINESE)){
                        text = "";
                    }
                    int charsAvailable = charactersAvailableTwitter();
                    if (text.length() > charsAvailable) {
                        // Room is kept for the "...", so the message stays within the limit.
                        text = text.substring(0, charsAvailable - 3) + "..." + TWITTER_TAG + " " + appAddress;
                    } else {
                        text = text + TWITTER_TAG + " " + appAddress;
                    }
                    ShareEngine.shareTwitter(text, image);
                    break;
                case ShareEngine.PLATFORM_EMAIL:
                    String appStoreUrlString = MSBaseConfig.get("KEY_APPSTOREURL");
                    text = text + "\n\n" + appStoreUrlString;
                    String title = MSBaseConfig.getContext().getResources().getString(R.string.QUOTABLE_TAGLINE);
                    ShareEngine.shareEmail(text, title, image);
                    break;
                default:
                    ret = false;
                    break;
            }
        } else {
            // Shown when there is no connected network; the method then returns false.
            Toast.makeText(MSBaseConfig.getContext(), R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
        }

        return ret;
    }
}
