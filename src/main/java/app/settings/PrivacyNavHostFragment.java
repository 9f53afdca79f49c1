/*
 * Navigation host for the privacy screens: it gives the base host the class name
 * "PrivacyNavHostSupportFragment", the "privacy" tracking source and the GraphRes.privacy
 * navigation graph.
 */
package app.settings;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.base.BaseNavHostFragment;

import app.res.GraphRes;

public final class PrivacyNavHostFragment extends BaseNavHostFragment {

    @NonNull
    @Override
    public String getClassName() {
        return "PrivacyNavHostSupportFragment";
    }

    @NonNull
    @Override
    public String getTrackFrom() {
        return "privacy";
    }

    @Override
    public int getNavGraphResId() {
        return GraphRes.privacy;
    }
}
