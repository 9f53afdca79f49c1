/*
 * Binds each emoji string to the text view of one emoji cell. The CharSequence is shown as given,
 * so a sequence of several characters fills a single cell.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class DoodleEmojiListRecyclerAdapter
        extends BaseQuickAdapter<CharSequence, BaseViewHolder> {

    public DoodleEmojiListRecyclerAdapter(List<CharSequence> data) {
        super(ResourceIds2.emojiItem, data);
    }

    @Override
    public void convert(BaseViewHolder holder, CharSequence item) {
        holder.setText(ViewIds.emojiText, item);
    }
}
