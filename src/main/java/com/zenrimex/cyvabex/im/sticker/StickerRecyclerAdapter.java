/*
 * Binds stickers to grid cells by looking up a drawable resource named after the sticker file,
 * with its extension removed, and loading it through Glide into the cell's Lottie view.
 */
package com.zenrimex.cyvabex.im.sticker;

import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.image.GlideHelper;

import res.LayoutIds;
import app.res.ViewIds;

import sticker.catalog.Sticker;
import sticker.catalog.StickerLoader;

public class StickerRecyclerAdapter extends BaseQuickAdapter<Sticker, BaseViewHolder> {
    public StickerRecyclerAdapter(List<Sticker> data) {
        super(LayoutIds.item_sticker, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Sticker sticker) {
        LottieAnimationView ivFile = helper.getView(ViewIds.iv_sticker);

        if (!TextUtils.isEmpty(sticker.getFileName())) {
            String stickerName = StickerLoader.stripExtension(sticker.getFileName());
            // getIdentifier returns 0 when no drawable has that name, so a sticker without a
            // matching resource loads nothing.
            int id = mContext.getResources().getIdentifier(stickerName, "drawable", mContext.getPackageName());
            if (id > 0) {
                GlideHelper.withContext(mContext).load(id).into(ivFile);
            }
        }
    }
}
