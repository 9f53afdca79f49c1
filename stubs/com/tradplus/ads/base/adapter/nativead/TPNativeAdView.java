/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  The parts of a loaded native ad.
 */
package com.tradplus.ads.base.adapter.nativead;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * No setters exist, so every getter returns null, whereas in the TradPlus SDK the ad network's
 * adapter fills these parts in.
 */
public class TPNativeAdView {
    private String title;
    private String subTitle;
    private String callToAction;
    private View mediaView;
    private View iconView;
    private Drawable mainImage;
    private Drawable iconImage;
    private Drawable adChoiceImage;
    private String mainImageUrl;
    private String iconImageUrl;
    private String adChoiceUrl;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public View getMediaView() {
        return mediaView;
    }

    public View getIconView() {
        return iconView;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public Drawable getIconImage() {
        return iconImage;
    }

    public Drawable getAdChoiceImage() {
        return adChoiceImage;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getAdChoiceUrl() {
        return adChoiceUrl;
    }
}
