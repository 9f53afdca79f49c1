/*
 * Fragment base that carries a tracking source path. onCreate resolves the path from the fragment
 * arguments, getTrackFromPath exposes it, and every activity started from the fragment receives it
 * as the arg_from_path extra. The class also inflates the layout from getLayoutId, tints menu
 * icons and forwards setResult and finish to the host activity.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lifecycle.LifecycleFragment;

import app.system.AppUtils;

import app.analytics.events.TrackSource;

import app.util2.CountryCodes;
import app.util2.ViewUtils;

public abstract class BaseTrackFragment extends LifecycleFragment implements TrackSource {

    @LayoutRes
    public abstract int getLayoutId();

    @Deprecated
    public boolean isDialogTheme() {
        return false;
    }

    /**
     * Null until onCreate has run.
     */
    protected String trackFromPath;

    public BaseTrackFragment() {
        super();
    }

    public BaseTrackFragment(@LayoutRes final int layoutId) {
        super(layoutId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackFromPath = CountryCodes.resolveTrackFromPath(getArguments(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A layout id of 0 leaves inflation to the parent class.
        if (this.getLayoutId() != 0) {
            return inflater.inflate(this.getLayoutId(), container, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppUtils.tintMenuIcons(getContext(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedState) {
        super.onViewCreated(view, savedState);
        if (isDialogTheme()) {
            ViewUtils.adjustDialogWidth(view);
        }
    }

    @Override
    public String getTrackFromPath() {
        return trackFromPath;
    }

    @Override
    public void startActivity(final @NonNull Intent intent) {
        // putExtra modifies the caller's intent object itself before passing it on.
        super.startActivity(intent.putExtra("arg_from_path", getTrackFromPath()));
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        // The path is attached here too, so started activities get it whichever start method is
        // used.
        super.startActivityForResult(intent.putExtra("arg_from_path", getTrackFromPath()), requestCode);
    }

    @Deprecated
    public void setResult(final int resultCode, final Intent data) {
        // Does nothing when the fragment is detached, since there is no activity to receive the
        // result.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode, data);
    }

    @Deprecated
    public void finish() {
        // Likewise does nothing while detached.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }
}
