/*
 * Sectioned grid adapter over EmojiSection entries: header rows show the header text, and other
 * rows show the emoji text.
 */
package com.zenrimex.cyvabex.emoji;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.res.ViewIds;

import app.state.EmojiSection;

public class EmojiRecyclerAdapter extends BaseSectionQuickAdapter<EmojiSection, BaseViewHolder> {
    public EmojiRecyclerAdapter(int sectionHeadResId, int layoutResId, List<EmojiSection> data) {
        // The parameters come in the order header, item, but the superclass takes them as item
        // layout first and header layout second.
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, EmojiSection item) {
        helper.setText(ViewIds.emojiText, item.t);
    }

    @Override
    public void convertHead(BaseViewHolder helper, EmojiSection item) {
        helper.setText(ViewIds.emojiHeader, item.header);
    }
}
