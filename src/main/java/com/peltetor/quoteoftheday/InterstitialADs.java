/*
 * Loads one interstitial ad for the unit ID in the app's resources and shows it over the given
 * activity as soon as it arrives; a failed load shows nothing.
 */
package com.peltetor.quoteoftheday;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialADs {

    /**
     * Last ad delivered by the load callback, or null after a failure.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Each call starts a new request; load is asynchronous and returns at once.
     */
    public void loadAndShow(final Activity context) {

        final String	mAdUnitId 	= context.getResources().getString(R.string.admob_interstitial_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context,mAdUnitId, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.show(context);

            }
        });

    }
}
