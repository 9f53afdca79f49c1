/*
 * Sets up the system bars for full-screen content. Light status bar icons are turned off. Then, on
 * a phone in landscape, the navigation bar is hidden, and in every other case only the status bar
 * is hidden.
 */
package com.zenrimex.cyvabex.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.window.ActivityWindowKt;

import app.util2.DensityUtils;

public abstract class BaseFullScreenActivity extends BaseActivity {
    @Override
    public void onThemeReady(@Nullable final Bundle savedState) {
        super.onThemeReady(savedState);
        ActivityWindowKt.setLightStatusBars(this, false);
        if (shouldFullScreen()) {
            ActivityWindowKt.hideNavigationBar(this);
        } else {
            ActivityWindowKt.hideStatusBar(this);
        }
    }

    public boolean shouldFullScreen() {
        return !DensityUtils.isTablet(this) && DensityUtils.isLandscape(this);
    }

    /**
     * force skips the orientation test; the return value tells whether the navigation bar was
     * hidden.
     */
    public boolean enterFullScreen(boolean force) {
        if (!force && !shouldFullScreen()) {
            return false;
        }
        ActivityWindowKt.hideNavigationBar(this);
        return true;
    }

    public boolean exitFullScreen(boolean force) {
        // Returns false while a phone is still in landscape, unless forced.
        if (!force && shouldFullScreen()) {
            return false;
        }
        ActivityWindowKt.hideStatusBar(this);
        return true;
    }
}
