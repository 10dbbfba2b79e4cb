// Stand-in for the anjlab in-app billing library's PurchaseInfo: the details of a purchase.
// The stand-in BillingProcessor never builds one.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final PurchaseData purchaseData;

    public PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
