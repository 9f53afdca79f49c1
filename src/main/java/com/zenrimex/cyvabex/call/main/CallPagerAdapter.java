/*
 * Turns a list of CallViewGroups into ViewPager pages. Each page is a full-size RelativeLayout
 * holding a bottom-centred horizontal LinearLayout whose children share the width equally. The
 * pages are built in advance, at construction and on every update. instantiateItem adds a prebuilt
 * page and destroyItem removes it. getItemPosition reports every page as gone, so a rebuild
 * replaces them all. contains searches the page trees for a given view.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIdsPrimary;
import app.res.DimenRes;

import app.system.AppUtils;

import app.util2.ViewUtils;
import app.util2.DensityUtils;

public class CallPagerAdapter extends PagerAdapter {
    /**
     * The index in this list is the page position.
     */
    public final List<View> pageLayouts = new ArrayList<>();
    /**
     * Set once in the constructor; update does not recompute it.
     */
    public final int itemWidth;
    public boolean compact;

    public CallPagerAdapter(Context context, List<CallViewGroup> viewGroups, boolean compact, boolean landScapeVideo) {
        this.compact = compact;
        if (landScapeVideo) {
            itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            int maxItemWidth = context.getResources().getDimensionPixelSize(DimenRes.call_pager_max_width);
            int minItemWidth = context.getResources().getDimensionPixelSize(DimenRes.call_pager_min_width);
            // The screen width times the theme ratio is truncated and clamped between the minimum
            // and maximum dimensions. For example, 1080 × 0.5 gives 540, which a 600 minimum
            // raises to 600.
            itemWidth = Math.min(maxItemWidth, Math.max(minItemWidth, (int) (AppUtils.getScreenWidth(context) * DensityUtils.getAttrFloat(context, ResourceIdsPrimary.callPagerWidthRatio))));
        }
        buildPages(context, viewGroups);
    }

    /**
     * True if the view is a page or lies anywhere inside one.
     */
    public boolean contains(View view) {
        for (View pageView : pageLayouts) {
            if (hasDescendant(pageView, view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches depth first. A group with no children yields false.
     */
    public final boolean hasDescendant(View target, View view) {
        if (target == view) {
            return true;
        } else if (target instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            if (viewGroup.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (hasDescendant(viewGroup.getChildAt(i), view)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void buildPages(Context context, List<CallViewGroup> viewGroups) {
        // Clearing first makes a rebuild replace the old pages instead of appending to them.
        pageLayouts.clear();
        for (CallViewGroup group : viewGroups) {
            RelativeLayout pageLayout = new RelativeLayout(context);
            pageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LinearLayout viewLayout = new LinearLayout(context);
            // The weight sum equals the group type and each child has weight 1. For example, type
            // 3 with two views gives each a third of the width and leaves a third empty.
            viewLayout.setWeightSum(group.getType());
            viewLayout.setLayoutParams(layoutParams);
            pageLayout.addView(viewLayout);
            pageLayouts.add(pageLayout);

            for (View view : group.getViews()) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1;
                view.setLayoutParams(param);
                // Detaches each view from its previous parent before adding it, since a view can
                // have only one parent and views move between rebuilds.
                viewLayout.addView(ViewUtils.removeFromParent(view));
            }
        }
    }

    public void update(Context context, List<CallViewGroup> viewGroups, boolean compact) {
        this.compact = compact;
        buildPages(context, viewGroups);
        // Notifies the pager after the rebuild; because of POSITION_NONE, it re-instantiates every
        // page.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageLayouts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageLayouts.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing item as removed, so pages built by update replace the ones on
        // screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
