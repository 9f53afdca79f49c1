/*
 * Horizontal carousel layout for a RecyclerView that scales and fades items by their distance from
 * the center and reports which item a SnapHelper settles on. Each completed layout and each scroll
 * step recomputes the effect on every child. Adapter changes and scrollToPosition mark a snap as
 * pending. The next completed layout then schedules a delayed main-thread message, which asks the
 * SnapHelper for the snap view and passes that view's adapter position to the listener. The first
 * completed layout only arms pendingSnap unless a change had already set it.
 */
package com.zenrimex.cyvabex.talkie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import res.R;

public class JTTalkieRelationLayoutManager extends LinearLayoutManager {
    public interface OnSnapPositionListener {
        void onSnapPosition(int position);
    }

    public final SnapHelper snapHelper;
    /**
     * scheduleSnap clears earlier messages, so only the last request within 50 ms reports a
     * position. If no child is laid out when it fires, no position is reported.
     */
    public final Handler snapHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (snapListener != null) {
                View v = snapHelper.findSnapView(JTTalkieRelationLayoutManager.this);
                if (v == null) {
                    return;
                }
                snapListener.onSnapPosition(getPosition(v));
            }
        }
    };

    public OnSnapPositionListener snapListener;

    /**
     * Set by adapter changes, by scrollToPosition and by the first layout; cleared by
     * scheduleSnap.
     */
    public boolean pendingSnap = false;

    public boolean initialLayout = true;

    /**
     * Static, so all instances share the value written by the latest constructor; it is the pixel
     * size an item shrinks to at full distance.
     */
    public static int itemWidth;

    public JTTalkieRelationLayoutManager(Context context, SnapHelper snapHelper) {
        super(context, HORIZONTAL, false);
        this.snapHelper = snapHelper;
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.talkie_relation_item_size);
    }

    // Shrinks and fades an item the farther it is from the center
    public static void applyCarouselEffect(View view, float distanceFromCenter) {
        View avatarView = view.findViewById(R.id.avatar);
        View container = view.findViewById(R.id.container);
        // Example: width 200, itemWidth 100 and distance 100 give factor 0.5 and scale 150, so the
        // avatar is drawn at 0.75, the container moves up 25 px and alpha is 0.75. From distance
        // 200 on, factor caps at 1, giving avatar scale 0.5, a 50 px shift and alpha 0.5.
        float difference = view.getWidth() - itemWidth;
        float factor = Math.min(distanceFromCenter / view.getWidth(), 1.0f);
        float scale = view.getWidth() - factor * difference;

        avatarView.setScaleX(scale / view.getWidth());
        avatarView.setScaleY(scale / view.getWidth());
        container.setTranslationY(-factor * difference / 2);
        view.setAlpha(1 - 0.5f * factor);
    }

    public void scheduleSnap() {
        // Clearing the flag here means later layouts do not reschedule until something sets it
        // again.
        pendingSnap = false;
        snapHandler.removeCallbacksAndMessages(null);
        snapHandler.sendEmptyMessageDelayed(0, 50);
    }

    public void setSnapListener(OnSnapPositionListener listener) {
        snapListener = listener;
    }

    public final void updateChildScales() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Uses decorated edges, so item decorations count toward each child's center.
            final float childCenter = (getDecoratedLeft(childView) + getDecoratedRight(childView)) / 2f;
            final float distance = Math.abs(center - childCenter);
            applyCarouselEffect(childView, distance);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Drops any queued snap message so the listener is not called after the view leaves the
        // window.
        snapHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        pendingSnap = true;
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        pendingSnap = true;
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        pendingSnap = true;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateChildScales();
        if (pendingSnap) {
            scheduleSnap();
        }
        if (initialLayout) {
            initialLayout = false;
            pendingSnap = true;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Refreshes the effects on every scroll step so items resize continuously while the list
        // moves.
        updateChildScales();
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // The layout that follows the jump will schedule a snap report.
        pendingSnap = true;
    }
}
