/*
 * Opens the theme settings page: after the base setup in super.onCreateContent, it reports a
 * "theme"/"me" event and then calls ThemeHelper.apply on this activity. It reports "themes" as its
 * tracking source, the same value that ThemeFragment uses.
 */
package com.zenrimex.cyvabex.settings;

import android.os.Bundle;

import com.zenrimex.cyvabex.ThemeHelper;
import com.zenrimex.cyvabex.base.BaseActivity;

import res.LayoutIds;
import res.StringIds;

import track.EventParams;
import track.EventTracker;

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
        EventTracker.report(EventParams.of("theme","me"));
        ThemeHelper.apply(this);
    }

    @Override
    public String getTrackFrom() {
        return "themes";
    }
}
