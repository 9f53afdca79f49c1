/*
 * Builds a request body with a phone number, usage, resend count and the auth code providers the
 * client can accept. The provider list is worked out once, in the constructor.
 */
package com.zenrimex.cyvabex.http.model;

import collections.ArrayUtils;

import app.ads.consent.AdsConsent;

import java.util.Arrays;
import java.util.List;

import app.util2.LiveLocationConfig;

public class AuthCodeTypeBody extends BaseBody {

    private final String phone;

    private final String usage;
    private final String[] availableProviders;
    private final int resendCount;

    public AuthCodeTypeBody(String phone, int resendCount, String usage) {
        this.phone = phone;
        this.resendCount = resendCount;
        this.usage = usage;
        // Starts with TYPE_FIREBASE then TYPE_YUNPIAN, and drops TYPE_FIREBASE unless personalized
        // ads are allowed and LiveLocationConfig is enabled. With either check false, the array is
        // just TYPE_YUNPIAN.
        List<String> providers = ArrayUtils.mutableListOf(AuthCodeTypeResponse.TYPE_FIREBASE, AuthCodeTypeResponse.TYPE_YUNPIAN);
        if (!AdsConsent.isPersonalizedAds() || !LiveLocationConfig.INSTANCE.isEnabled()) {
            providers.remove(AuthCodeTypeResponse.TYPE_FIREBASE);
        }
        this.availableProviders = providers.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return "AuthCodeTypeBody{" +
                "phone='" + phone + '\'' +
                ", usage='" + usage + '\'' +
                ", availableProviders=" + Arrays.toString(availableProviders) +
                ", resendCount=" + resendCount +
                '}';
    }
}
