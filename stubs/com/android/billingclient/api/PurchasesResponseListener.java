/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not rebuilt
 * here.  Gets the answer of a purchases query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
