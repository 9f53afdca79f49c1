/*
 * Hosts the theme settings screen: it supplies the layout and title and, each time the content is
 * created, logs a theme-page view tagged with a from value built from "theme" and "me", then asks
 * ThemeManager to apply the current theme.
 */
package com.zenrimex.cyvabex.settings;

import android.os.Bundle;

import task.queue.ThemeManager;
import com.zenrimex.cyvabex.base.BaseActivity;

import res.LayoutIds;
import res.StringIds;

import app.analytics.events.NewThemeTracker;
import app.analytics.events.PayTracker;

public class ThemeActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return "ThemeActivity";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_theme;
    }

    @Override
    public String getTitleText() {
        return getString(StringIds.theme_title);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        NewThemeTracker.INSTANCE.trackThemePage(PayTracker.formatFrom("theme", "me"));
        // Runs after super.onCreateContent, once the base activity has set up its content.
        ThemeManager.getInstance().apply();
    }

    @Override
    public String getTrackFrom() {
        return "themes";
    }
}
