/*
 * Binds MediaFile items into grid cells for a media picker. Each cell shows either a camera tile
 * with a small circular icon or a center-cropped thumbnail. It adds a duration or add-media label,
 * a badge with the item's selected index, and accessibility labels. Which overlays apply depends
 * on mediaType, maxDuration and the VIP state. The static thumbnail size is shared with
 * ImageCropActivity, which loads its preview at that size.
 */
package com.zenrimex.cyvabex.avatar;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import app.image.GlideHelper;

import java.util.List;

import app.vip.VipGate;

import app.res.ResourceIdsPrimary;
import res.DrawableIds;
import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.system.AppUtils;

import app.util2.DensityUtils;
import app.util2.DurationFormatter;

public class MediaAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder> {
    public final int mediaType;
    public final long maxDuration;
    public final int placeholder;
    /**
     * A quarter of AppUtils.getPrimarySize minus 2dp, computed once when the class loads, from the
     * application instance. For example, a primary size of 1080 at a density where 2dp is 6px
     * gives 1080 / 4 - 6 = 264.
     */
    public static int thumbnailSize = AppUtils.getPrimarySize(JTApp.instance) / 4
            - DensityUtils.dpToPx(JTApp.instance, 2.0F);
    /** The same size, under the name the picker reads. */
    public static final int THUMBNAIL_SIZE = thumbnailSize;

    public MediaAdapter(Context context, List<MediaFile> data, int type, long maxDuration) {
        super(LayoutIds.item_media, data);
        this.mediaType = type;
        this.maxDuration = maxDuration;
        // Computed once per adapter from the given context and passed as the placeholder of every
        // thumbnail load.
        placeholder = DensityUtils.resolveAttr(context, ResourceIdsPrimary.image_placeholder);
    }

    @Override
    public void convert(BaseViewHolder helper, MediaFile item) {
        ImageView imageView = helper.getView(ViewIds.media_image);
        // Both branches set the background and scale type because cells are recycled. Without this
        // reset, a recycled camera cell would keep its background and centering when it shows a
        // photo.
        if (item.isCamera()) {
            imageView.setBackgroundResource(DrawableIds.camera_item_background);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            GlideHelper.withContext(mContext)
                    .load(DrawableIds.ic_camera)
                    .override(DensityUtils.dpToPx(JTApp.instance, 32.0F))
                    .circleCrop()
                    .into(imageView);
        } else {
            imageView.setBackground(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideHelper.withContext(mContext)
                    .load(item.getUri())
                    .override(thumbnailSize)
                    .centerCrop()
                    .placeholder(placeholder)
                    .into(imageView);
        }
        // The text is the add-media label for the add item and the formatted duration otherwise.
        // The media_duration flag holds for videos and the add item. The duration_limit flag holds
        // only for a video longer than maxDuration when mediaType is not 3 and the user is not
        // VIP. The media_select flag holds for mediaType 2, or for a non-video in mediaType 3, and
        // never for the camera item, since && binds before ||.
        helper.setText(ViewIds.media_duration, item.isAddItem() ? mContext.getString(StringIds.add_media) :
                        DurationFormatter.formatDuration(mContext, item.getDuration()))
                .setGone(ViewIds.media_duration, item.isVideo() || item.isAddItem())
                .setGone(ViewIds.duration_limit, item.isVideo() && item.getDuration() > maxDuration && mediaType != 3 && !VipGate.isVip())
                .addOnClickListener(ViewIds.media_select)
                .setGone(ViewIds.media_select, (mediaType == 2 || mediaType == 3 && !item.isVideo()) && !item.isCamera());
        TextView view = helper.getView(ViewIds.selected_index);
        // An index of 0 or less means unselected, so the badge text is cleared and the selected
        // state dropped, which a recycled cell needs.
        if (item.getSelectedIndex() > 0) {
            view.setText(String.valueOf(item.getSelectedIndex()));
            view.setSelected(true);
        } else {
            view.setText("");
            view.setSelected(false);
        }
        final String label;
        if (item.isCamera()) {
            label = mContext.getString(StringIds.camera);
        } else if (item.isAddItem()) {
            label = mContext.getString(StringIds.add_media);
        } else if (item.isVideo()) {
            label = mContext.getString(StringIds.video);
        } else {
            label = mContext.getString(StringIds.image);
        }
        helper.itemView.setContentDescription(label);
        // The select button's description switches between deselect and select using the same
        // selected-index test as the badge.
        helper.getView(ViewIds.media_select).setContentDescription(mContext.getString(item.getSelectedIndex() > 0 ? StringIds.deselect : StringIds.select));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // The badge background is set once per new holder, not on every bind. The null check
        // covers layouts without selected_index.
        if (baseViewHolder.getView(ViewIds.selected_index) != null) {
            baseViewHolder.getView(ViewIds.selected_index).setBackground(ProHelper.getInstance().getSelectIndexBackground(mContext));
        }
        return baseViewHolder;
    }
}
