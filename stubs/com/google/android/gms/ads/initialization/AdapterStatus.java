/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * rebuilt here.  The state of one mediation adapter.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();
}
