/*
 * Shows wallpaper thumbnails and marks one of them as chosen. Each item names a drawable, which is
 * looked up by name and loaded through Glide. selectedPosition decides which row shows the check
 * mark, and setSelectedPosition moves the mark by rebinding the old and new rows.
 */
package com.zenrimex.cyvabex.ui.wallpaper;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.ui.wallpaper.WallpaperItem;

import app.image.GlideHelper;

import app.util2.DensityUtils;

public class ChooseWallpaperAdapter extends BaseQuickAdapter<WallpaperItem, BaseViewHolder> {

    public int selectedPosition;

    public ChooseWallpaperAdapter(List<WallpaperItem> data, int selectedPosition) {
        super(LayoutIds.item_choose_wallpaper, data);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, WallpaperItem item) {
        // getIdentifier returns 0 when no drawable of that name exists in the app's package.
        int drawableId = mContext.getResources().getIdentifier(item.getDrawableName(), "drawable", mContext.getPackageName());
        ImageView imgView = helper.getView(ViewIds.item_choose_wallpaper_image);

        // The image is decoded at 160 by 286 dp and center-cropped to fill the view.
        GlideHelper.withContext(mContext)
                .load(drawableId)
                .override(DensityUtils.dpToPx(mContext, 160), DensityUtils.dpToPx(mContext, 286))
                .centerCrop()
                .into(imgView);

        helper.setVisible(ViewIds.item_choose_wallpaper_checked, helper.getAdapterPosition() == selectedPosition);
    }

    public void setSelectedPosition(int selectedPosition) {
        int preSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both the previous and the new row are rebound, so the old check is cleared and the new
        // one is drawn. Choosing the same position rebinds that row twice.
        notifyItemChanged(preSelected);
        notifyItemChanged(selectedPosition);
    }
}
