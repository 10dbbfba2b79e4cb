/*
 * Reads the device's advertising ID on a background thread and stores it in the default shared
 * preferences under "AD_ID", where Global.getADID reads it back. Nothing is returned, so a read
 * made right after the call may still see the old value or none.
 */
package com.peltetor.quoteoftheday;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class ADIDClass {
    Context mContext;
    String AdId;
    public void checkGooglePlayServicesAvailability(final Context mContext) {
        int mConnectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // The lookup runs when Play services report success or an error the user cannot fix; a
        // user-recoverable error skips it.
        if(mConnectionStatusCode == ConnectionResult.SUCCESS || !GooglePlayServicesUtil.isUserRecoverableError(mConnectionStatusCode)){
            // getAdvertisingIdInfo blocks, so it runs off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    // Any failure, including a null info, is caught and dropped, leaving the
                    // stored value unchanged.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                        AdId=adInfo.getId();
                        savePreferences("AD_ID",AdId,mContext);
                    } catch (IOException | GooglePlayServicesNotAvailableException
                            | GooglePlayServicesRepairableException | NullPointerException e) {

                    }
                }
            }).start();
        }
    }
    private void savePreferences(String entry, String value, Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(entry, value);
        // commit writes synchronously, which is acceptable here on the worker thread.
        edit.commit();
    }

}
