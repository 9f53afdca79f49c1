/*
 * Navigation activity whose content is the about graph, reporting a fixed class name and "about"
 * as its track-from value.
 */
package com.zenrimex.cyvabex.ui.settings;

import com.zenrimex.cyvabex.base.BaseNavActivity;

import app.res.GraphRes;

public final class AboutNavActivity extends BaseNavActivity {

    @Override
    public int getNavGraphResId() {
        return GraphRes.about;
    }

    @Override
    public String getClassName() {
        return "AboutNavActivity";
    }

    @Override
    public String getTrackFrom() {
        return "about";
    }
}
