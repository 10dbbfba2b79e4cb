// Stand-in for Google Mobile Ads' InterstitialAd: an ad service, not rebuilt; every load
// fails with "No fill", so no ad is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        Log.d("Ads", "interstitial request made; no ad filled");
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
    }

    public abstract void show(Activity activity);
}
