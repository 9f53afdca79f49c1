/*
 * Navigation host for the call settings screens: it gives the base host the class name
 * "SettingsCallNavHostFragment", the "settingsCall" tracking source and the GraphRes.settingsCall
 * graph.
 */
package app.settings;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.base.BaseNavHostFragment;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import app.res.GraphRes;

public final class SettingsCallNavHostFragment extends BaseNavHostFragment {

    @Override
    public DefaultHorizontalAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @NonNull
    @Override
    public String getClassName() {
        return "SettingsCallNavHostFragment";
    }

    @NonNull
    @Override
    public String getTrackFrom() {
        return "settingsCall";
    }

    @Override
    public int getNavGraphResId() {
        return GraphRes.settingsCall;
    }
}
