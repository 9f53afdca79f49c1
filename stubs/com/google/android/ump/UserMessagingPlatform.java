/*
 * Stand-in for the User Messaging Platform (com.google.android.ump), the ad-consent service, which is
 * not rebuilt here.  Hands out the consent information.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new Unreachable();
        }
        return consentInformation;
    }

    private static final class Unreachable implements ConsentInformation {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // Every update fails with INTERNET_ERROR, posted to the main looper; onSuccess is
            // never called.
            new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INTERNET_ERROR, "consent service not reachable")));
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.UNKNOWN;
        }

        @Override
        public boolean canRequestAds() {
            return false;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        /**
         * Keeps nothing to clear, unlike the platform's reset, which drops the stored consent
         * state.
         */
        @Override
        public void reset() {
        }
    }
}
