/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not rebuilt
 * here.  Gets the answer of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
