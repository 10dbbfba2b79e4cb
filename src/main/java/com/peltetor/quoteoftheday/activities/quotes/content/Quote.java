/*
 * Immutable quote value holding the text, author, notification text and a flag that marks
 * placeholder quotes the app builds itself. It is Serializable so whole maps of quotes can be
 * written to the private cache file. Real quotes come through the public constructor. Placeholders
 * for missing dates or future dates come from the static factories, which use the private
 * constructor with isDummy set to true.
 */
package com.peltetor.quoteoftheday.activities.quotes.content;

import com.peltetor.quoteoftheday.Global;
import com.peltetor.quoteoftheday.R;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;

import java.io.Serializable;

/**
 * Small class for representing a Quote and its author
 * 
 */

public class Quote implements Serializable {
	
	/**
	 * These are built during class initialisation, so the base config context must exist the first
	 * time Quote is touched. Their localized strings are read once and kept for the life of the
	 * process.
	 */
	public static final Quote DUMMYQUOTE_NOCONNECTION_OURFAULT = quoteWithNetworkConnectionErrorMessage(true);
	public static final Quote DUMMYQUOTE_NOCONNECTION_THEIRFAULT = quoteWithNetworkConnectionErrorMessage(false);

	private final String content, author, notificationText;
	private final boolean isDummy;

    public String content() { return content; }
    public String author() { return author; }
    public String notificationText() { return notificationText; }
    public boolean isDummy() { return isDummy; }

    private static Quote quoteWithNetworkConnectionErrorMessage(final boolean ourFault) {
        String content = ourFault ? MSBaseConfig.getContext().getString(R.string.NO_CONNECTION_VELNEZA) : MSBaseConfig.getContext().getString(R.string.NO_CONNECTION_THIRD_PARTY);
        return new Quote(content, MSBaseConfig.getContext().getString(R.string.NO_CONNECTION_TITLE), MSBaseConfig.getContext().getString(R.string.LOCAL_REMINDER_MESSAGE_ANDROID), true);
    }

    public static Quote quoteWithTooSoonMessage() {
        String appTitle = Global.get("appTitle");
        // Content is empty when Utils.connected() is true and the "appTitle" global is not "0";
        // otherwise it is the too-early text. The author is empty in both cases.
        return new Quote(Utils.connected() && !appTitle.equals("0") ? "" : MSBaseConfig.getContext().getString(R.string.TOO_EARLY_QUOTE), "", MSBaseConfig.getContext().getString(R.string.LOCAL_REMINDER_MESSAGE_ANDROID), true);
    }

    @Override
    public String toString() {
        return "Quote(" +
                "Content:\"" + content + "\"," +
                "Author:\"" + author + "\"," +
                "NotificationText:\"" + notificationText + "\"," +
                "isDummy:\"" + isDummy + "\"" +
                ")";
    }

    /**
     * Quotes built through this constructor are never marked as dummies.
     */
    public Quote(final String _content, final String _author, final String _notificationText) {
        content = _content;
        author = _author;
        notificationText = _notificationText;
        isDummy = false;
    }

    private Quote(final String _content, final String _author, final String _notificationText, final boolean _isDummy) {
        content = _content;
        author = _author;
        notificationText = _notificationText;
        isDummy = _isDummy;
    }
}
