/*
 * Swaps a ViewPager's private mScroller field for a FixedDurationScroller by reflection, changing
 * how page scrolls are animated. If the field is missing or cannot be set, the pager keeps its own
 * scroller and nothing is reported.
 */
package app.util2;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.vip.FixedDurationScroller;

public abstract class ViewPagerUtils {

    public static void replaceViewPagerScroller(ViewPager viewPager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            // The field is private, so access checks must be lifted before set can write it.
            scroller.setAccessible(true);
            scroller.set(viewPager, new FixedDurationScroller(viewPager.getContext()));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Ignore
        }
    }
}
