/*
 * Hosts a paged color picker. init inflates a layout into this frame, attaches a new
 * ColorPagerAdapter to its ViewPager and binds the circle indicator to that pager. Styled
 * attributes then set the pager's vertical margins and an optional custom-color icon. Callers
 * register a ColorSelectListener, which goes straight to the adapter. setDoodleStyle recolors the
 * indicator, the title and the adapter together, and the title's visibility follows this layout's
 * own visibility plus a stored setting.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;

import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import account.store.AppSettings;

import app.util2.DrawableUtils;

public class ColorSelectViewPagerLayout extends FrameLayout {

    /**
     * Set once by init, which every constructor calls; the listener and style setters forward to
     * it.
     */
    public ColorPagerAdapter adapter;
    public FixedCirclePageIndicator indicator;
    public AppCompatImageView icon;
    public TextView title;

    public ColorSelectViewPagerLayout(@NonNull Context context) {
        this(context, null);
    }

    public ColorSelectViewPagerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectViewPagerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Fixed to left-to-right regardless of locale; children that inherit their direction
        // inherit this one.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // Passing this as root attaches the inflated views to this frame, so the lookups below
        // search this layout's children.
        View root = LayoutInflater.from(context).inflate(ResourceIds2.layout_doodle_color_pager, this);
        ViewPager viewPager = (ViewPager) root.findViewById(ViewIds.vp_color);
        indicator = (FixedCirclePageIndicator) root.findViewById(ViewIds.vi_circle_indicator);
        title = (TextView) root.findViewById(ViewIds.tv_select_custom_color_title);
        adapter = new ColorPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        icon = (AppCompatImageView) root.findViewById(ViewIds.iv_custom_color);
        // Values come from the XML and the default style attribute; with no attrs, the defaults
        // below apply, which are a zero margin and no icon.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorSelectViewPagerLayout, defStyleAttr, 0);
        try {
            int margin = ta.getDimensionPixelSize(StyleableAttrs.ColorSelectViewPagerLayout_cspl_margin, 0);
            // The cast requires the pager's parent to give it margin-capable params; the same
            // margin is used top and bottom.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            viewPager.setLayoutParams(lp);

            int iconRes = ta.getResourceId(StyleableAttrs.ColorSelectViewPagerLayout_cspl_custom_icon, 0);
            // Zero means the attribute was absent, and the icon then keeps whatever visibility the
            // inflated layout gave it.
            if (iconRes != 0) {
                icon.setImageDrawable(AppCompatResources.getDrawable(context, iconRes));
                icon.setVisibility(VISIBLE);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a cast or lookup above
            // throws.
            ta.recycle();
        }
    }

    /**
     * This setter and the two aliases below all hand the listener to the adapter and return this
     * for chaining.
     */
    public ColorSelectViewPagerLayout setListener(ColorSelectListener listener) {
        this.adapter.setListener(listener);
        return this;
    }

    public ColorSelectViewPagerLayout setColorSelectListener(ColorSelectListener listener) {
        return setListener(listener);
    }

    public ColorSelectViewPagerLayout setOnColorSelectListener(ColorSelectListener listener) {
        return setListener(listener);
    }

    /**
     * Only a visible icon is tinted, so a hidden icon keeps its drawable untouched.
     */
    public void setIconTint(int tint) {
        if (icon.getVisibility() == VISIBLE) {
            icon.setImageDrawable(DrawableUtils.tintDrawable(icon.getDrawable(), tint));
        }
    }

    /**
     * Style 4 takes the fill and title colors from the dark resources; any other value uses white,
     * with the unselected indicator pages in white at alpha 0x4A. The adapter receives the raw
     * style to restyle its own pages.
     */
    public void setDoodleStyle(int style) {
        indicator.setFillColor(style == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_text_dark) : Color.parseColor("#FFFFFF"));
        indicator.setPageColor(style == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_page_dark) : Color.parseColor("#4AFFFFFF"));
        title.setTextColor(style == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_text_dark) : Color.parseColor("#FFFFFF"));
        adapter.setStyle(style);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The setting is read on each call, so a change to it only takes effect the next time
        // setVisibility runs. The title is GONE whenever the layout itself is not VISIBLE.
        title.setVisibility(visibility == VISIBLE && !AppSettings.isDoodleCustomColorLongPressed() ? VISIBLE : GONE);
    }

    /**
     * Passed through to the adapter unchanged; onColorTouched carries a Point alongside the color.
     */
    public interface ColorSelectListener {
        void onColorSelected(int color);

        void onColorTouched(int color, Point point);
    }
}
