/*
 * Binds each CounterState to one indicator cell and tracks which position is selected. The
 * selection is shown through each item's enabled flag, which convert copies to the cell's selected
 * state. setSelectedPosition scrolls to the new position when it is not fully on screen, enables
 * the new item, disables the old one and refreshes only the cells whose flag changed.
 */
package com.zenrimex.cyvabex.emoji;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Objects;

import app.res.ResourceIds2;
import app.res.ViewIds;
import app.state.CounterState;

public class EmojiIndicatorAdapter extends BaseQuickAdapter<CounterState, BaseViewHolder> {
    /**
     * Starts at 0, so the first item counts as selected before any call, and
     * setSelectedPosition(0) does nothing at that point.
     */
    public int selectedPosition = 0;

    public EmojiIndicatorAdapter(List<CounterState> data) {
        super(ResourceIds2.emojiIndicatorItem, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CounterState item) {
        // An indicator's state: count is its icon, visible its badge, total its description.
        helper.setImageResource(ViewIds.indicatorIcon, item.getCount())
                .setGone(ViewIds.indicatorBadge, item.isVisible());
        helper.itemView.setSelected(item.isEnabled());
        helper.itemView.setContentDescription(mContext.getString(item.getTotal()));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Needs an attached RecyclerView with a LinearLayoutManager (requireNonNull throws otherwise)
     * and a position that is a valid index into mData.
     */
    public void setSelectedPosition(int position) {
        RecyclerView rv = getRecyclerView();
        if (position != selectedPosition) {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            Objects.requireNonNull(lm);
            int firstCompletelyVisiblePosition = lm.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisiblePosition = lm.findLastCompletelyVisibleItemPosition();

            // Scrolls only when the target lies outside the fully visible range; for example, with
            // cells 3..7 fully visible and position 9, last (7) < 9 triggers the scroll. A
            // NO_POSITION (-1) bound, as when no cell is fully visible, is ignored.
            if ((firstCompletelyVisiblePosition != RecyclerView.NO_POSITION && firstCompletelyVisiblePosition > position)
                    || (lastCompletelyVisiblePosition != RecyclerView.NO_POSITION && lastCompletelyVisiblePosition < position)) {
                rv.scrollToPosition(position);
            }
            // Each flag is changed only if needed, so a cell is refreshed only when its state
            // actually changes.
            if (!mData.get(position).isEnabled()) {
                mData.get(position).setEnabled(true);
                notifyItemChanged(position);
            }
            if (mData.get(selectedPosition).isEnabled()) {
                mData.get(selectedPosition).setEnabled(false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
        }
    }
}
