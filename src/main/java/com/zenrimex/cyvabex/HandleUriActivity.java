/*
 * Forwards the incoming URI to the main screen through SplashActivity, with the current initial
 * tab and an "others" source, then finishes at once without a transition animation.
 */
package com.zenrimex.cyvabex;

import android.os.Bundle;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;

public class HandleUriActivity extends BaseActionBarActivity {

    @Override
    public String getLogTag() {
        return "HandleUriActivity";
    }

    @Override
    public int getPreferredOrientation() {
        return getRequestedOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashActivity.startMainWithUri(this, MainSupportActivity.initialTab, "others", getIntent().getData());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public String getTrackFrom() {
        return "handleUri";
    }
}
