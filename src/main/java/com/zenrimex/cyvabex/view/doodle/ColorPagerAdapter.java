/*
 * Feeds a ViewPager one ColorSelectLayout page per row of colorGroups. Each page receives its
 * color row, the current doodle style, the shared listener and its page index as mode. Created
 * pages are tracked through soft references so that a later listener change can reach pages that
 * already exist, and destroyItem drops a page's entry when the pager discards it. The style is
 * read only while a page is built, so setStyle affects pages created after the call.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIdsSecondary;

public class ColorPagerAdapter extends PagerAdapter {

    /**
     * Three rows of nine color resource ids. Each row becomes one page, so the row count is also
     * the page count.
     */
    public static final int[][] colorGroups = {
            {ResourceIdsSecondary.colorDoodle1, ResourceIdsSecondary.colorDoodle5, ResourceIdsSecondary.colorDoodle6, ResourceIdsSecondary.colorDoodle8, ResourceIdsSecondary.colorDoodle7, ResourceIdsSecondary.colorDoodle13, ResourceIdsSecondary.colorDoodle20, ResourceIdsSecondary.colorDoodle17, ResourceIdsSecondary.colorDoodle16},
            {ResourceIdsSecondary.colorDoodle12, ResourceIdsSecondary.colorDoodle11, ResourceIdsSecondary.colorDoodle14, ResourceIdsSecondary.colorDoodle19, ResourceIdsSecondary.colorDoodle18, ResourceIdsSecondary.colorDoodle10, ResourceIdsSecondary.colorDoodle9, ResourceIdsSecondary.colorDoodle4, ResourceIdsSecondary.colorDoodle3},
            {ResourceIdsSecondary.colorDoodle2, ResourceIdsSecondary.colorDoodle15, ResourceIdsSecondary.greenSea1, ResourceIdsSecondary.colorDoodle21, ResourceIdsSecondary.colorDoodle22, ResourceIdsSecondary.colorDoodle24, ResourceIdsSecondary.colorDoodle25, ResourceIdsSecondary.colorDoodle26, ResourceIdsSecondary.colorDoodle27}
    };

    /**
     * Soft references let a discarded page be collected even if its entry lingers; setListener
     * skips entries whose referent is gone.
     */
    public final List<SoftReference<ColorSelectLayout>> layouts = new ArrayList<>();
    public ColorSelectViewPagerLayout.ColorSelectListener listener;
    public int doodleStyle;

    @Override
    public int getCount() {
        return colorGroups.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ColorSelectLayout layout = new ColorSelectLayout(container.getContext());
        layout.setColors(getColors(position), doodleStyle);
        layout.setColorListener(listener);
        layout.setMode(position);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(layout);
        layouts.add(new SoftReference<>(layout));
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // the list is in creation order, not page order, so drop the entry of this page
        for (int i = 0; i < layouts.size(); ++i) {
            // A cleared soft reference returns null and never matches, so an entry like that stays
            // in the list.
            if (layouts.get(i).get() == object) {
                layouts.remove(i);
                break;
            }
        }
    }

    public final int[] getColors(int position) {
        // The modulo maps a position onto a row, e.g. position 4 with three rows gives row 1;
        // getCount already keeps positions in 0..2.
        int index = position % colorGroups.length;
        return colorGroups[index];
    }

    public ColorPagerAdapter setListener(ColorSelectViewPagerLayout.ColorSelectListener listener) {
        this.listener = listener;
        // Pushes the new listener into pages that are still alive; pages built later pick it up in
        // instantiateItem.
        for (int i = 0; i < layouts.size(); ++i) {
            SoftReference<ColorSelectLayout> ref = layouts.get(i);
            ColorSelectLayout layout = ref.get();
            if (layout != null) {
                layout.setColorListener(this.listener);
            }
        }
        return this;
    }

    public void setStyle(int style) {
        // Existing pages are not updated; only pages instantiated after this call use the new
        // style.
        this.doodleStyle = style;
    }
}
