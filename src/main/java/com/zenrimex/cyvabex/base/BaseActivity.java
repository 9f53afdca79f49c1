/*
 * Base for the app's screens, giving them a fixed setup order and optional fold tracking. Setup
 * runs in onThemeReady: onPreCreate may stop it, then the layout is set through data binding or
 * plainly. After that, a dialog root is widened, the toolbar title is taken from getTitleText, and
 * onInitView hands off to onCreateContent. When isWindowLayoutTracked returns true, window layout
 * updates are received from attach to detach and delivered on the main thread through executor.
 * They are turned into fold offset, orientation and half-open fields that are passed to
 * onFoldChanged. Static helpers start activities from a Context, Activity or Fragment.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Consumer;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;

import java.util.concurrent.Executor;

import app.res.ViewIds;

import app.system.AppUtils;
import system.ThreadHolder;

import app.util2.ViewUtils;

/**
 * Implements Consumer so that the activity itself receives window layout updates in accept.
 */
public abstract class BaseActivity<T extends ViewDataBinding> extends BaseActionBarActivity implements Consumer<WindowLayoutInfo> {

    public ViewDataBinding binding;

    /**
     * Fold position in pixels along the axis given by foldOrientation. The three fold fields keep
     * their last values when an update has no display features.
     */
    public int foldOffset;
    public int foldOrientation = 0;
    public boolean halfOpened;
    public WindowInfoTrackerCallbackAdapter windowInfoTracker;
    /**
     * Runs each callback by posting it to the main handler, so accept and onFoldChanged run on the
     * main thread.
     */
    public final Executor executor = command -> postOnMain(command);

    public static void postOnMain(Runnable r) {
        ThreadHolder.mainHandler.post(r);
    }

    public static void launchActivity(@NonNull final Context context,
            @NonNull final Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static void launchForResult(@NonNull final Object context,
            @NonNull final Intent intent, final int requestCode) {
        launchIntentForResult(context, intent, requestCode);
    }

    /**
     * Dispatches on the runtime type, checking Fragment first and then Activity. Any other object,
     * including a plain Context, throws IllegalArgumentException.
     */
    public static void launchIntentForResult(@NonNull final Object context,
            @NonNull final Intent intent, final int requestCode) {
        if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("Invalid arg0, " + "is not an instance of Fragment or Activity");
        }
    }

    /**
     * Same dispatch as launchIntentForResult, but it builds an explicit intent for activityClass.
     * For a Fragment, requireContext throws if the fragment is not attached.
     */
    public static void launchClassForResult(@NonNull final Object context,
            @NonNull final Class activityClass, final int requestCode) {
        if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            Intent intent = new Intent(fragment.requireContext(), activityClass);
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, activityClass);
            activity.startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("Invalid arg0, " + "is not an instance of Fragment or Activity");
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    /** The toolbar title: getToolbarTitle unless an activity names it here. */
    public String getTitleText() {
        return getToolbarTitle();
    }

    public String getToolbarTitle() {
        return "";
    }

    @Override
    public String getLogTag() {
        return getPageName();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** The screen's name, as BaseActivityKt gives it; screens with two instances name each one. */
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    /** First hook of the start, before the layout. Return false to stop the start. */
    public boolean onPreCreate(@Nullable Bundle savedState) {
        return true;
    }

    /** After the layout and the title are set: the screen's views are there. */
    public void onInitView(@Nullable Bundle savedState) {
        // The default hands straight on to onCreateContent, so overrides that call super still
        // reach it.
        onCreateContent(savedState);
    }

    public void onCreateContent(@Nullable Bundle savedState) {
    }

    @Override
    public final void onCreate(final @Nullable Bundle savedState) {
        // Being final, this cannot be overridden; subclass setup goes through onThemeReady and the
        // hooks it calls.
        super.onCreate(savedState);
    }

    @CallSuper
    @Override
    public void onThemeReady(@Nullable final Bundle savedState) {
        super.onThemeReady(savedState);
        // Returning false leaves the screen with no content view, no title and no onInitView call.
        if (!onPreCreate(savedState)) {
            return;
        }
        if (usesDataBinding()) {
            // binding stays null unless usesDataBinding returns true.
            binding = DataBindingUtil.setContentView(this, getLayoutId());
        } else {
            setContentView(getLayoutId());
        }

        // A dialog-themed screen needs dialog_root in its layout, because findViewById returns
        // null otherwise.
        if (isDialogTheme()) {
            ViewUtils.adjustDialogWidth(findViewById(ViewIds.dialog_root));
        }
        // This runs after the content view is set, so the title and onInitView can reach views
        // from the layout.
        AppUtils.setupToolbarTitle(this, getTitleText());
        onInitView(savedState);
    }

    public boolean usesDataBinding() {
        return false;
    }

    /**
     * True for an activity shown as a dialog, whose root (dialog_root) takes the dialog width.
     */
    public boolean isDialogTheme() {
        return false;
    }

    public boolean isWindowLayoutTracked() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isWindowLayoutTracked()) {
            // The adapter is built once and reused over repeated attaches. Each attach adds this
            // activity as a listener and each detach removes it.
            if (windowInfoTracker == null) {
                windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
            }
            windowInfoTracker.addWindowLayoutInfoListener(this, executor, this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (windowInfoTracker != null) {
            windowInfoTracker.removeWindowLayoutInfoListener(this);
        }
    }

    @Override
    public void accept(WindowLayoutInfo windowLayoutInfo) {
        // Updates that arrive while the activity is finishing are dropped, and onFoldChanged is
        // not called for them.
        if (isFinishing()) return;
        if (windowLayoutInfo.getDisplayFeatures().size() > 0) {
            // 1: fold offset from the top, 2: fold offset from the left, 0: none
            foldOffset = windowLayoutInfo.getDisplayFeatures().get(0).getBounds().top;
            if (foldOffset > 0) {
                foldOrientation = 1;
            } else {
                foldOrientation = 0;
            }
            if (foldOrientation == 0) {
                foldOffset = windowLayoutInfo.getDisplayFeatures().get(0).getBounds().left;
                if (foldOffset > 0) {
                    foldOrientation = 2;
                }
            }
            // True only for State.HALF_OPENED; a flat state gives false.
            halfOpened = ((FoldingFeature) windowLayoutInfo.getDisplayFeatures().get(0)).getState() == FoldingFeature.State.HALF_OPENED;
        }
        // Called on every update that is not dropped, including ones without features, which pass
        // the previous field values.
        onFoldChanged(halfOpened, foldOffset, foldOrientation);
    }

    public void onFoldChanged(boolean halfOpened, int offset, int orientation) {

    }

    public int getFoldOrientation() {
        return foldOrientation;
    }

    public int getFoldOffset() {
        return foldOffset;
    }

    public boolean isHalfOpened() {
        return halfOpened;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Both setTitle overloads end here, so the string-resource version also reaches
        // AppUtils.setActivityTitle.
        super.setTitle(title);
        AppUtils.setActivityTitle(this, title);
    }

    @Override
    public void setTitle(@StringRes final int titleId) {
        this.setTitle(getString(titleId));
    }
}
