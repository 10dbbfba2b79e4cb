// Stand-in for the anjlab in-app billing library's PurchaseData: the product a purchase was
// for. The stand-in BillingProcessor never builds one.
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String productId;

    public PurchaseData() {
    }
}
