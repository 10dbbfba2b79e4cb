package com.peltetor.quoteoftheday.data;

/**
 * Callback for the listeners that AppData notifies after data has been saved.
 */
public interface DataReadyListener {
    // called when the data is ready
    void dataIsReady();
}
