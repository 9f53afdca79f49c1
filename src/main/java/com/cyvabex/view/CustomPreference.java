/*
 * A settings row with a trailing icon that switches to a spinning progress indicator while
 * loading. Callers set the public fields directly, and no setter here calls notifyChanged, so
 * changes appear only when the row is next bound. Each bind hides the leading icon frame and
 * applies the optional title color, summary color and text direction. It then shows either the
 * spinner with the row disabled or the icon with the row enabled.
 */
package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.res.ResourceIds;
import app.res.ResourceIdsSecondary;
import app.res.ViewIds;

import app.util2.DrawableUtils;

public class CustomPreference extends Preference {

    public View.OnClickListener clickListener;
    /**
     * This is shown only when not loading; 0 clears the image.
     */
    public int iconResId;
    // -1 keeps the summary's own text direction
    public int textDirection = -1;
    public int summaryColor;
    public int titleColor;
    /**
     * True swaps the icon for a spinner and disables the row.
     */
    public boolean loading;

    public CustomPreference(Context context) {
        this(context, null);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(ResourceIds.customPreference);
        setWidgetLayoutResource(ResourceIds.preferenceWidgetIcon);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View widgetFrame = holder.itemView.findViewById(android.R.id.widget_frame);
        widgetFrame.setVisibility(View.VISIBLE);

        View iconFrame = holder.findViewById(androidx.preference.R.id.icon_frame);
        if (iconFrame != null) {
            iconFrame.setVisibility(View.GONE);
        }

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (titleColor != 0) {
            title.setTextColor(titleColor);
        }

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryColor != 0) {
            summary.setTextColor(summaryColor);
        }
        if (textDirection != -1) {
            summary.setTextDirection(textDirection);
        }

        ImageView imageView = (ImageView) holder.findViewById(ViewIds.widgetIcon);
        // It is set on every bind, so a null listener clears any listener a recycled view had.
        imageView.setOnClickListener(clickListener);
        if (loading) {
            // A new drawable, tinted with the app's progress color, is created and started on each
            // bind while loading.
            CircularProgressDrawable progressDrawable =
                    DrawableUtils.createProgressDrawable(getContext(), new int[] { ContextCompat.getColor(getContext(), ResourceIdsSecondary.progressColor) });
            imageView.setImageDrawable(progressDrawable);
            progressDrawable.start();
            // The row stays untappable until a later bind with loading false re-enables it.
            holder.itemView.setEnabled(false);
        } else {
            imageView.setImageResource(iconResId);
            holder.itemView.setEnabled(true);
        }
    }
}
