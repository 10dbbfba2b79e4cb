// Stand-in for the anjlab in-app billing library's BillingProcessor: a store service, not
// rebuilt. No store is reachable, so every purchase fails and nothing is ever reported paid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillingProcessor {

    /** Error code reported for every purchase: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final String TAG = "Billing";

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        Log.d(TAG, "initialize: no store reachable; all products stay unpaid");
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    /** Completes no purchase: reports a billing error and returns false. */
    public boolean purchase(Activity activity, String productId) {
        Log.d(TAG, "purchase of " + productId + " refused: no store is reachable");
        if (handler != null) {
            handler.onBillingError(BILLING_UNAVAILABLE,
                    new IllegalStateException("No store is reachable; " + productId + " not bought"));
        }
        return false;
    }

    public interface IBillingHandler {

        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
