/*
 * Navigation activity whose content is the feedback graph, reporting a fixed class name and
 * "feedback" as its track-from value.
 */
package com.zenrimex.cyvabex.ui.settings;

import com.zenrimex.cyvabex.base.BaseNavActivity;

import app.res.GraphRes;

public final class FeedbackNavActivity extends BaseNavActivity {

    @Override
    public int getNavGraphResId() {
        return GraphRes.feedback;
    }

    @Override
    public String getClassName() {
        return "FeedbackNavActivity";
    }

    @Override
    public String getTrackFrom() {
        return "feedback";
    }
}
