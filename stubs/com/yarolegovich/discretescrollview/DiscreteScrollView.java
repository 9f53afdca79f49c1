/*
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which the registry doesn't serve.
 * Written from the app's callers: a horizontal RecyclerView that snaps one item to its centre, changes
 * items by their distance from it (an item transformer) and tells listeners when the centred item
 * changes.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private DiscreteScrollItemTransformer itemTransformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int transitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyCurrentItem();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
        if (currentPosition == NO_POSITION) {
            notifyCurrentItem();
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // With slide-on-fling off, this stub only caps the speed at the threshold, and
        // LinearSnapHelper may still carry a fast fling past more than one item.
        // DiscreteScrollView moves exactly one item per fling in that case. With slide-on-fling
        // on, the library divides the speed by this threshold to count how many items to move,
        // while this stub passes the fling through unchanged and never reads the threshold.
        if (!slideOnFling && Math.abs(velocityX) > slideOnFlingThreshold) {
            velocityX = Integer.signum(velocityX) * slideOnFlingThreshold;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void scrollToPosition(int position) {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager && getWidth() > 0 && getChildCount() > 0) {
            View child = getChildAt(0);
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, (getWidth() - child.getWidth()) / 2);
        } else {
            super.scrollToPosition(position);
        }
        post(this::notifyCurrentItem);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    /**
     * This stub only stores the value, and nothing reads it, so snapping runs at RecyclerView's
     * own scroll speed. DiscreteScrollView uses it as the time one item takes to settle into
     * place.
     */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.add((OnItemChangedListener<ViewHolder>) onItemChangedListener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.remove(onItemChangedListener);
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float size = Math.max(1, child.getWidth());
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, (childCenter - center) / size)));
        }
    }

    private void notifyCurrentItem() {
        LayoutManager manager = getLayoutManager();
        View snapped = manager == null ? null : snapHelper.findSnapView(manager);
        if (snapped == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(snapped);
        int position = holder.getBindingAdapterPosition();
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }
}
