/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not rebuilt
 * here. A native ad, of which the app reads the creative type.
 */
package com.facebook.ads;

public class NativeAd {
    public enum AdCreativeType {
        IMAGE, VIDEO, CAROUSEL, UNKNOWN
    }

    public AdCreativeType getAdCreativeType() {
        return AdCreativeType.UNKNOWN;
    }
}
