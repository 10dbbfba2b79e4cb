package com.peltetor.quoteoftheday.utils;

/**
 * In-app billing keys: the store's licence key and the ids of the two products on sale.
 */
public class Utils {
    public static final String IAP_LISENCE_KEY = "YOUR_PLAY_STORE_LICENSE_KEY";
    public static final String PRODUCT_KEY_UNLOCK_LANGUAGES = "unlock_languages";
    public static final String PRODUCT_KEY_REMOVE_ADS = "remove_ads";
}
