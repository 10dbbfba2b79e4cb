/*
 * Callback that ScrollHandler calls with the index after each renormalisation.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

public interface ScrollHandlerListener {
    void dateOffsetHasChanged(int newOffset);
}
