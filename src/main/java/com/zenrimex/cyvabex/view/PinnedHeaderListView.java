/*
 * Draws a section header over the top of the list. updatePinnedHeader asks the adapter for a state
 * for a given row and lets the adapter fill a lazily created TextView. It then stores whether to
 * show that view and at what vertical offset, and dispatchDraw paints it on top of the rows after
 * they are drawn. The header is never added as a child, so it is measured and laid out by hand
 * whenever the text or the list's width may have changed.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ViewIds;

/**
 * A list whose current section title stays pinned at the top. The adapter (a PinnedHeaderAdapter)
 * tells the state for the first visible row, and the list's scroll listener calls
 * updatePinnedHeader with that row. The header is one TextView (id U6) that the adapter fills.
 */
public class PinnedHeaderListView extends ListView {

    /** No header: the list is empty or filtered. */
    public static final int PINNED_HEADER_GONE = 0;
    /** The header stands at the top. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The first row is its section's last one: the next section pushes the header up. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public interface PinnedHeaderAdapter {
        /**
         * Returns one of the PINNED_HEADER_ constants for the row; any other value leaves the
         * header as it was.
         */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private TextView header;
    private boolean headerVisible;
    /**
     * Vertical offset at which the header is drawn: 0, or negative while the next section pushes
     * it up.
     */
    private int headerTop;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView header() {
        // Created on first use, with 16dp of padding at the sides and a quarter of that, 4dp,
        // above and below.
        if (header == null) {
            header = new TextView(getContext());
            header.setId(ViewIds.U6);
            int horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            header.setPadding(horizontal, horizontal / 4, horizontal, horizontal / 4);
            measureHeader();
        }
        return header;
    }

    private void measureHeader() {
        // Until the list has a width there is nothing to measure against; onLayout calls this
        // again once it has one.
        if (header == null || getWidth() == 0) return;
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measureHeader();
    }

    public void updatePinnedHeader(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter)) return;
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        TextView view = header();
        switch (pinned.getPinnedHeaderState(position)) {
            case PINNED_HEADER_GONE:
                headerVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                pinned.configurePinnedHeader(view, position, 255);
                headerTop = 0;
                headerVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP: {
                View first = getChildAt(0);
                int height = view.getMeasuredHeight();
                // With no child rows, bottom equals the header's height, so the header stays in
                // place at full opacity.
                int bottom = first == null ? height : first.getBottom();
                int alpha = 255;
                // Example: header 40px high, first row's bottom at 25px. Then headerTop = 25 - 40
                // = -15, so 15px slide off above the list, and alpha = 255 * 25 / 40 = 159 with
                // integer division.
                if (bottom < height && height > 0) {
                    headerTop = bottom - height;
                    alpha = 255 * (height + headerTop) / height;
                } else {
                    headerTop = 0;
                }
                pinned.configurePinnedHeader(view, position, alpha);
                headerVisible = true;
                break;
            }
            default:
                break;
        }
        // Re-measured because the adapter may have changed the text; invalidate redraws the list
        // so dispatchDraw picks up the new state.
        measureHeader();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && header != null) {
            int save = canvas.save();
            canvas.translate(0, headerTop);
            header.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
