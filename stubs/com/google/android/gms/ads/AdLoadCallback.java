/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * rebuilt here.  Told whether a full-screen ad loaded.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
