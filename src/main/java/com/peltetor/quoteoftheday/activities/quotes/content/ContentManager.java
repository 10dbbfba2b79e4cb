package com.peltetor.quoteoftheday.activities.quotes.content;

import android.view.View;

/**
 * Superclass for the content managers. There will be a separate subclass for each type of
 * content.
 * 
 * These subclasses provide the methods needed to work with quotes, date offsets and images.
 *
 */

public abstract class ContentManager {
    /**
     * Index bounds are inclusive; ImageManager reports the whole int range so it wraps, while
     * QuoteManager returns date offsets so it clamps.
     */
    public abstract int minIndex();
    public abstract int maxIndex();
    public abstract void populateViewWithContent(View v, int index);
    /**
     * Maps any index into range; each subclass chooses between wrapping and clamping.
     */
    public abstract int legaliseIndex(int index);
    public abstract int count();
}
