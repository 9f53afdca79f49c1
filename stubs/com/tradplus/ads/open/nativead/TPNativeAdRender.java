/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Lays out a native ad; the views that a subclass names here take
 * the ad's clicks.
 */
package com.tradplus.ads.open.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TPNativeAdRender {
    private final List<View> clickViews = new ArrayList<>();

    public List<View> getClickViews() {
        return clickViews;
    }

    private void setView(View view, boolean click) {
        if (view != null && click) {
            clickViews.add(view);
        }
    }

    public void setImageView(View view, boolean click) {
        setView(view, click);
    }

    public void setIconView(View view, boolean click) {
        setView(view, click);
    }

    public void setTitleView(View view, boolean click) {
        setView(view, click);
    }

    public void setSubTitleView(View view, boolean click) {
        setView(view, click);
    }

    public void setCallToActionView(View view, boolean click) {
        setView(view, click);
    }

    public void setAdChoicesContainer(View view, boolean click) {
        setView(view, click);
    }
}
