/*
 * Binds each media file in a share picker grid to an item that shows a rounded, center-cropped
 * thumbnail, its selection number, and a duration or GIF label. Every item is imageSize tall, and
 * MediaUtils.scaleSizeForMedia scales its width per media. Glide is given the same size, so the
 * decode matches the view. setImageSize changes that shared height and rebinds the items, so the
 * grid can be resized after the adapter is built.
 */
package com.zenrimex.cyvabex.im.shareimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.load.MultiTransformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import app.image.GlideHelper;

import java.util.List;

import app.vip.VipGate;

import app.res.ResourceIdsPrimary;
import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.DurationFormatter;
import app.util2.MediaUtils;

public class ImShareImageAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder> {

    /**
     * Corner radius in pixels, converted once from 10 dp at construction and reused for every
     * item.
     */
    public final int cornerRadius;
    public final Drawable placeholder;

    public int imageSize;

    public ImShareImageAdapter(Context context, int itemSize, List<MediaFile> images) {
        super(LayoutIds.item_share_image, images);
        imageSize = itemSize;
        cornerRadius = DensityUtils.dpToPx(context, 10.0F);
        // The placeholder comes from a theme attribute, so it follows the theme of the context
        // passed in.
        placeholder = AppCompatResources.getDrawable(context, DensityUtils.resolveAttr(context, ResourceIdsPrimary.image_placeholder));
    }

    @Override
    public void convert(BaseViewHolder helper, final MediaFile o) {
        // Read once so the layout params and the Glide override use the same height within one
        // bind, e.g. an imageSize of 300 gives a 300 px tall view and a 300 px tall decode.
        final int imageSize = this.imageSize;
        final int desiredWidth = MediaUtils.scaleSizeForMedia(o, imageSize);
        ImageView ivImage = helper.getView(ViewIds.iv_image);
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        layoutParams.width = desiredWidth;
        layoutParams.height = imageSize;
        ivImage.setLayoutParams(layoutParams);
        // The transformations run in order: center crop fills the desiredWidth by imageSize box
        // first, then the corners are rounded with the pixel radius and a zero margin.
        GlideHelper.withContext(mContext)
                .load(o.getThumbnailSource())
                .override(desiredWidth, imageSize)
                .transform(new MultiTransformation<>(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(cornerRadius, 0)))
                .placeholder(placeholder)
                .into(ivImage);
        TextView tvIndex = helper.getView(ViewIds.tv_index);
        tvIndex.setBackground(ProHelper.getInstance().getSelectIndexBackground(mContext));
        // A select index of 0 or less means unselected, so the badge is then empty and not in the
        // selected state; an index of 3 shows "3" in the selected state.
        tvIndex.setSelected(o.getSelectIndex() > 0);
        tvIndex.setText(o.getSelectIndex() > 0 ? String.valueOf(o.getSelectIndex()) : "");

        if (o.isVideo()) {
            // videos longer than five minutes carry a badge for non-VIP users
            helper.setText(ViewIds.tv_label, DurationFormatter.format(mContext, o.getDuration())).setVisible(ViewIds.tv_label, true)
                    .setVisible(ViewIds.iv_vip_badge, o.getDuration() > 300000L && !VipGate.isVip());
        } else {
            // For non-video items the label is reused for the GIF text, and it stays hidden for
            // still images.
            helper.setText(ViewIds.tv_label, StringIds.gif).setVisible(ViewIds.tv_label, o.isGif())
                    .setVisible(ViewIds.iv_vip_badge, false);
        }
        // Taps on the selection area go to the adapter's child click listener rather than the item
        // click.
        helper.addOnClickListener(ViewIds.select_area);


        // GIF is checked before video, so an item flagged as both is described as a GIF.
        String desc = o.isGif() ? mContext.getString(StringIds.gif) : (o.isVideo() ? mContext.getString(StringIds.video) : mContext.getString(StringIds.image));
        helper.itemView.setContentDescription(desc);
        helper.getView(ViewIds.select_area).setContentDescription(mContext.getString(o.getSelectIndex() > 0 ? StringIds.selected : StringIds.not_selected));
    }

    public void setImageSize(final int imageSize) {
        if (this.imageSize == imageSize) {
            return;
        }

        this.imageSize = imageSize;
        // An equal size returns early above, and with no data there is nothing to redraw.
        if (!mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

}
