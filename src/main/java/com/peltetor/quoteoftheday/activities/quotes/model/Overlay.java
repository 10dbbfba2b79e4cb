/*
 * Visibility contract for overlays: a query, a boolean toggle and a raw visibility setter.
 */
package com.peltetor.quoteoftheday.activities.quotes.model;

public interface Overlay {
    public boolean visible ();
    public void setVisible(final boolean visible) ;
    public void setVisibility(final int visibility);
}
