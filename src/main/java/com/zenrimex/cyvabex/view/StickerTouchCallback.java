package com.zenrimex.cyvabex.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a StickerTouchListener asks and tells its owner: whether a touch on an item counts, the long
 * press that starts a preview, each other item the finger moves onto while previewing, and the end
 * of the touch.
 */
public interface StickerTouchCallback {

    boolean shouldHandleTouch(View itemView, MotionEvent e);

    void onItemLongPress(RecyclerView.Adapter adapter, View itemView, int position);

    void onPreviewItem(RecyclerView recyclerView, View itemView, int position);

    void onTouchEnd();
}
