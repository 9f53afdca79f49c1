/*
 * Shows recently used doodle stickers in one list with two kinds of cell. Items of type 1 use the
 * emoji layout and show their emoji text. Items of type 2 use the sticker layout, and their image
 * is loaded through GlideHelper from a resource id resolved with the context.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.image.GlideHelper;
import app.group2.RecentDoodleSticker;
import app.res.ResourceIds2;
import app.res.ViewIds;

public class StickerRecentRecyclerAdapter extends BaseMultiItemQuickAdapter<RecentDoodleSticker, BaseViewHolder> {

    public StickerRecentRecyclerAdapter(List<RecentDoodleSticker> data) {
        super(data);
        addItemType(1, ResourceIds2.emojiItem);
        addItemType(2, ResourceIds2.stickerItem);
    }

    @Override
    public void convert(BaseViewHolder holder, RecentDoodleSticker item) {
        // Only type 1 is tested, so every other type takes the image branch, which resolves its
        // resource id from the context on each bind.
        if (item.getItemType() == 1) {
            holder.setText(ViewIds.emojiText, item.getEmoji());
        } else {
            GlideHelper.withContext(mContext)
                    .load(item.getStickerResId(mContext))
                    .into(((ImageView) holder.getView(ViewIds.stickerImage)));
        }
    }

}
