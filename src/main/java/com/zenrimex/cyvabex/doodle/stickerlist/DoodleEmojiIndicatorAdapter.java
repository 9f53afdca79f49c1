/*
 * Shows a list of emoji-group icons and keeps one of them highlighted. Each icon's mark follows
 * its item's selected flag. setSelectedPosition moves that flag from one item to another. It
 * expects exactly one item to be selected at selectedPosition to start with, which the list from
 * StickerUtils.getEmojiIndicatorItems gives at index 0.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class DoodleEmojiIndicatorAdapter extends BaseQuickAdapter<DoodleEmojiIndicatorEntity.EmojiIndicatorItem, BaseViewHolder> {

    public int selectedPosition = 0;

    public DoodleEmojiIndicatorAdapter(List<DoodleEmojiIndicatorEntity.EmojiIndicatorItem> data) {
        super(ResourceIds2.emojiIndicatorItem, data);
    }

    @Override
    public void convert(BaseViewHolder holder, DoodleEmojiIndicatorEntity.EmojiIndicatorItem item) {
        // setGone shows the selected mark only while the item's flag is true and hides it
        // otherwise.
        holder.setImageResource(ViewIds.icon, item.getResId())
                .setGone(ViewIds.selectedMark, item.isSelected());
    }

    public void setSelectedPosition(final int position) {
        if (position != this.selectedPosition) {
            // The new item is flagged before the old one is cleared, and then both rows are
            // rebound. The position must be a valid index into mData, because there is no bounds
            // check.
            mData.get(position).setSelected(true);
            mData.get(this.selectedPosition).setSelected(false);
            notifyItemChanged(position);
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = position;
        }
    }

}
