/*
 * Wraps a BaseQuickAdapter so a ViewPager2 can page endlessly. n data items are exposed as n+2
 * pages, with page 0 showing the last item and page n+1 showing the first. attachViewPager
 * registers a callback that forwards pager events to overridable hooks. When scrolling settles on
 * either extra page, it jumps without animation to the matching real page.
 */
package com.zenrimex.cyvabex.view.loopviewpager2;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * implement loop effect for ViewPager2
 */

public abstract class LoopViewPager2Adapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public ViewPager2 viewPager;
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new LoopPageListener();

    public LoopViewPager2Adapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void attachViewPager(ViewPager2 viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }

        if (this.viewPager != null) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        this.viewPager = viewPager;
        this.viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    public int getRealCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Maps a page to a data index: with 3 items, pages 0 to 4 map to 2, 0, 1, 2, 0. Requires at
     * least one item, since the modulo divides by the count.
     */
    public int toRealPosition(int position) {
        return (position + getRealCount() - 1) % getRealCount();
    }

    @Override
    public View getViewByPosition(int position, int viewId) {
        // Relies on the ViewPager2's first child being its internal RecyclerView, and requires
        // attachViewPager to have been called.
        return getViewByPosition((RecyclerView) viewPager.getChildAt(0), position, viewId);
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // Bounds are checked against the page count before mapping. An empty list yields null
        // without reaching the modulo.
        if (position >= 0 && position < getItemCount()) {
            return mData.get(toRealPosition(position));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The two extra pages exist only when there is data, so an empty list shows no pages.
        return getRealCount() == 0 ? 0 : getRealCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are subtracted before mapping, so view types follow the data item shown.
        return super.getItemViewType(toRealPosition(position - getHeaderLayoutCount()));
    }

    /**
     * Empty hook for subclasses. Positions passed in here are pager positions, not data indexes.
     */
    public void onLoopPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onLoopPageSelected(int position) {
    }

    public void onLoopScrollStateChanged(int state) {
        // Jumps with smooth scrolling off, moving page 0 to page n and page n+1 to page 1. Each of
        // those shows the same item as the page it replaces.
        if (viewPager != null && state == ViewPager2.SCROLL_STATE_IDLE) {
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(getRealCount(), false);
            } else if (viewPager.getCurrentItem() == getItemCount() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    public class LoopPageListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onLoopPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onLoopPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onLoopScrollStateChanged(state);
        }
    }
}
