/*
 * Base activity that prepares theme, orientation and a tracking path before subclass UI code runs.
 * onCreate calls prepareActivity, which records the path from the launch intent, enables
 * edge-to-edge, applies the light or dark theme and sets the preferred orientation. onThemeReady
 * runs only if prepareActivity returns true, so a subclass can veto setup there and build its UI
 * in onThemeReady. The stored path is added as the "arg_from_path" extra to every activity started
 * through the overridden start methods and to results set with setResultWithTrack. Back handling
 * and moving to the background catch failures and fall back instead of crashing.
 */
package com.zenrimex.cyvabex.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrimex.cyvabex.JTApp;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.android.ActivityEvent;
import app.lifecycle.LifecycleEvent;

import app.window.ActivityWindowKt;

import app.system.AppUtils;

import task.queue.ThemeManager;

import app.analytics.events.AnalyticsTracker;
import app.analytics.events.TrackSource;

import app.util2.DayNightUtils;
import app.util2.CountryCodes;
import app.util2.DensityUtils;
import app.util2.LogUtil;

public abstract class BaseActionBarActivity extends RxAppCompatActivity implements TrackSource {

    public String mTrackFromPath;

    /**
     * Subclasses return true to make prepareActivity apply the dark theme resource from
     * ThemeManager instead of the normal one.
     */
    public boolean useDarkTheme() {
        return false;
    }

    /**
     * Unspecified orientation on a tablet, otherwise user portrait.
     */
    public int getPreferredOrientation() {
        return JTApp.tablet ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    public abstract String getLogTag();

    public void logMessage(String message) {
        LogUtil.debug(getLogTag(), message);
    }

    public void onThemeReady(Bundle savedInstanceState) {

    }

    /**
     * Returns true when the task moved to the back. If moveTaskToBack throws, it falls back to
     * ordinary back handling and returns false.
     */
    public boolean moveToBackSafely() {
        try {
            moveTaskToBack(true);
        } catch (Throwable e) {
            LogUtil.errorWithThrowable(getLogTag(), "onMoveToBackPressed fail", e);
            super.onBackPressed();
            return false;
        }
        return true;
    }

    /**
     * @return should call onThemeReady
     */
    public boolean prepareActivity(Bundle savedInstanceState) {
        mTrackFromPath = CountryCodes.buildTrackFrom(getIntent(), this);
        ActivityWindowKt.enableEdgeToEdge(this);
        if (useDarkTheme()) {
            setTheme(ThemeManager.getInstance().getTheme(this).getDarkThemeResId());
        } else {
            setTheme(ThemeManager.getInstance().getTheme(this).getThemeResId());
        }
        // setRequestedOrientation is called only when the value differs, so a phone already in
        // user portrait skips it. An IllegalStateException from the platform is logged rather than
        // aborting creation.
        if (getPreferredOrientation() != getRequestedOrientation()) {
            try {
                setRequestedOrientation(getPreferredOrientation());
            } catch (IllegalStateException e) {
                LogUtil.error(getLogTag(), "The activity is not supported to setRequestedOrientation on Android O");
            }
        }

        // The base version always returns true. Overrides return false to skip onThemeReady, for
        // example after calling finish.
        return true;
    }

    public void setResultWithTrack(int req, Intent data) {
        // data must be non-null, because the extra is put on it directly.
        setResult(req, data.putExtra("arg_from_path", getTrackFromPath()));
    }

    @Override
    public String getTrackFromPath() {
        return mTrackFromPath;
    }

    @Override
    public void onBackPressed() {
        // If default back handling throws IllegalStateException, the error is logged and the
        // activity finishes instead.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LogUtil.errorWithThrowable(getLogTag(), "onBackPressed fail", e);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prepareActivity(savedInstanceState)) {
            onThemeReady(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu icons are tinted only when DensityUtils.isThemeFlagSet reports false.
        if (!DensityUtils.isThemeFlagSet(this)) {
            AppUtils.tintMenuIcons(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsTracker.INSTANCE.trackSessionEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.INSTANCE.trackPageEnd(this);
    }

    @Override
    public void recreate() {
        super.recreate();
        // After recreating, ThemeManager is reset only when the current default night mode equals
        // DayNightUtils' default.
        if (AppCompatDelegate.getDefaultNightMode() == DayNightUtils.getDefaultDayNightMode()) {
            ThemeManager.getInstance().reset();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The tracking extra is written onto the caller's own Intent before it is forwarded.
        super.startActivity(intent.putExtra("arg_from_path", getTrackFromPath()));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent.putExtra("arg_from_path", getTrackFromPath()), requestCode);
    }

    /**
     * Binds to the activity event of the same name (CREATE to DESTROY) under the app's own
     * lifecycle names.
     */
    public final <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent event) {
        // Relies on each LifecycleEvent constant having the same name as an ActivityEvent
        // constant. valueOf throws IllegalArgumentException for a name with no match.
        return bindUntilEvent(ActivityEvent.valueOf(event.name()));
    }
}
