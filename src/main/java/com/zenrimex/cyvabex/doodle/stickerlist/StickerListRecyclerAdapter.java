/*
 * Loads each sticker's image into its cell through GlideHelper. The image source is the drawable
 * id that StickerUtils.loadStickers stores with setPosition. Cells are recycled, so every bind
 * loads into the view again and replaces the image left by an earlier item.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.image.GlideHelper;
import app.res.ResourceIds2;
import app.res.ViewIds;

import sticker.StickerItem;

public class StickerListRecyclerAdapter extends BaseQuickAdapter<StickerItem, BaseViewHolder> {


    public StickerListRecyclerAdapter(List<StickerItem> data) {
        super(ResourceIds2.stickerItem, data);
    }

    @Override
    public void convert(BaseViewHolder holder, StickerItem item) {
        GlideHelper.withContext(mContext)
                .load(item.getPosition())
                .into(((ImageView) holder.getView(ViewIds.stickerImage)));
    }
}
