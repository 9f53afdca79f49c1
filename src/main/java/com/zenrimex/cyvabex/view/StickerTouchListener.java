package com.zenrimex.cyvabex.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press preview over a sticker grid. The adapter's long click hands the pressed item to
 * handleLongClick; from then on this listener takes the grid's touches, so the grid does not
 * scroll: moving onto another item previews that item, and lifting or cancelling ends the preview.
 */
public class StickerTouchListener implements RecyclerView.OnItemTouchListener {

    public final StickerTouchCallback callback;
    public boolean previewing;
    public int previewPosition = RecyclerView.NO_POSITION;
    /** The grid's latest touch before a preview, which a long press is checked against. */
    public MotionEvent lastEvent;

    public StickerTouchListener(StickerTouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the preview when the latest touch lies where the owner accepts it; returns whether
     * the long click was taken.
     */
    public boolean handleLongClick(RecyclerView.Adapter adapter, View itemView, int position) {
        if (lastEvent == null || !callback.shouldHandleTouch(itemView, lastEvent)) {
            return false;
        }
        previewing = true;
        previewPosition = position;
        callback.onItemLongPress(adapter, itemView, position);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!previewing) {
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(e);
            return false;
        }
        onTouchEvent(rv, e);
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!previewing) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            previewing = false;
            previewPosition = RecyclerView.NO_POSITION;
            callback.onTouchEnd();
        } else if (action == MotionEvent.ACTION_MOVE) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return;
            }
            int position = rv.getChildAdapterPosition(child);
            // The item under the finger is previewed once, when the finger first reaches it.
            if (position != RecyclerView.NO_POSITION && position != previewPosition
                    && callback.shouldHandleTouch(child, e)) {
                previewPosition = position;
                callback.onPreviewItem(rv, child, position);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
