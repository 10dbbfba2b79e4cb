/*
 * Keeps three values in a private preferences file: the chosen LanguageModel as Gson JSON, and two
 * plain strings for the purchase state. Writes use apply, so they return before the value reaches
 * disk, though later reads in the same process already see it.
 */
package com.peltetor.quoteoftheday.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.peltetor.quoteoftheday.activities.quotes.model.LanguageModel;

/**
 * The user's choices that last across starts: the quotes' language and the two purchases. Each
 * reads null until it is set.
 */
public class SharedPreferenceHandler {
    private static final String PREFS = "user_choices";
    private static final String LANGUAGE = "language";
    private static final String PAYMENT_VERIFICATION = "payment_verification";
    private static final String DISABLED_ADS = "disabled_ads";

    private final SharedPreferences preferences;

    public SharedPreferenceHandler(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public LanguageModel getLanguage() {
        String json = preferences.getString(LANGUAGE, null);
        // The stored JSON holds Code, Name and Flag by field name, and Gson maps them straight
        // back onto a new LanguageModel.
        return json == null ? null : new Gson().fromJson(json, LanguageModel.class);
    }

    public void setLanguage(LanguageModel language) {
        preferences.edit().putString(LANGUAGE, new Gson().toJson(language)).apply();
    }

    public String getPaymentVerification() {
        return preferences.getString(PAYMENT_VERIFICATION, null);
    }

    public void setPaymentVerification(String paymentVerification) {
        // Passing null removes the key, so the getter reads null again.
        preferences.edit().putString(PAYMENT_VERIFICATION, paymentVerification).apply();
    }

    public String getDisabledAds() {
        return preferences.getString(DISABLED_ADS, null);
    }

    public void setDisableAds(String disabledAds) {
        preferences.edit().putString(DISABLED_ADS, disabledAds).apply();
    }
}
