/*
 * Binds the row through Preference's own layout. It then makes the icon view visible and loads the
 * user's HD avatar URL into it with Glide, cropped to a circle.
 */
package com.cyvabex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.bumptech.glide.Glide;
import com.zenrimex.cyvabex.profile.JTProfileManager;

/**
 * The account row that shows the signed-in user's avatar in its icon place; notifyChanged redraws
 * it from JTProfileManager after the profile changed.
 */
public class CustomAvatarPreference extends Preference {

    public CustomAvatarPreference(Context context) {
        super(context);
    }

    public CustomAvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAvatarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifyChanged() {
        // Only forwards to Preference, which asks for a rebind; onBindViewHolder then reads the
        // avatar URL again.
        super.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View icon = holder.findViewById(android.R.id.icon);
        // A row whose layout has no ImageView icon is left as Preference bound it.
        if (!(icon instanceof ImageView)) return;
        // Super may have hidden the icon and its parent, so both are shown even when the
        // preference has no icon drawable.
        if (icon.getParent() instanceof View) {
            ((View) icon.getParent()).setVisibility(View.VISIBLE);
        }
        icon.setVisibility(View.VISIBLE);
        String url = JTProfileManager.getInstance().getHdAvatarUrl();
        if (TextUtils.isEmpty(url)) {
            // Clearing drops any load still pending for this view, so a reused row does not keep
            // an earlier avatar.
            Glide.with(icon).clear(icon);
        } else {
            Glide.with(icon).load(url).circleCrop().into((ImageView) icon);
        }
    }
}
