/*
 * Navigation-graph activity for the country list; it supplies its page name, its tracking source
 * and GraphRes.b as the graph.
 */
package com.zenrimex.cyvabex.ui.account;

import com.zenrimex.cyvabex.base.BaseNavActivity;

import app.res.GraphRes;

public final class CountryListNavActivity extends BaseNavActivity {

    @Override
    public String getPageName() {
        return "CountryListNavActivity";
    }

    @Override
    public int getNavGraphResId() {
        return GraphRes.b;
    }

    @Override
    public String getTrackFrom() {
        return "countryList";
    }
}
