/*
 * Lists media folders, binding each row's cover through Glide, its name and its count.
 * selectedPosition marks one row as selected. setSelectedPosition rebinds only the old and new
 * rows so convert recomputes their selected state. MediaFolderDiffCallback treats rows with the
 * same bucket id as one item and compares count, cover Uri and name to decide whether that item
 * changed.
 */
package com.zenrimex.cyvabex.mediafolder;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;

import java.util.List;

import app.image.GlideHelper;
import app.mediafolder.MediaFolder;

import res.DrawableIds;
import res.LayoutIds;
import app.res.ViewIds;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MediaFolderAdapter extends BaseQuickAdapter<MediaFolder, BaseViewHolder> {

    /**
     * Starts at 0, so the first folder is selected. A position outside the data marks no row.
     */
    public int selectedPosition = 0;

    public MediaFolderAdapter() {
        super(LayoutIds.mediaFolderItem);
    }

    @Override
    public void convert(BaseViewHolder helper, MediaFolder item) {
        ImageView ivCover = helper.getView(ViewIds.folderCover);
        // The default cover is used both while loading and on failure. Disk caching is off, so
        // each load goes to the source or to memory.
        GlideHelper.withContext(mContext)
                .load(item.getCoverUri())
                .centerCrop()
                .placeholder(DrawableIds.defaultCover)
                .error(DrawableIds.defaultCover)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivCover);
        helper.setText(ViewIds.folderName, item.getName())
                .setText(ViewIds.folderCount, String.valueOf(item.getCount()));
        // Selection is derived from the holder's current position on every bind, so a recycled
        // view never keeps a stale selected state.
        helper.itemView.setSelected(selectedPosition == helper.getAdapterPosition());
    }

    public void setSelectedPosition(int position) {
        if (position == selectedPosition) return;
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        // A move from 2 to 5 rebinds row 2 to clear its selected state and row 5 to set it.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    public static class MediaFolderDiffCallback extends BaseQuickDiffCallback<MediaFolder> {

        public MediaFolderDiffCallback(List<MediaFolder> mData) {
            super(mData);
        }

        @Override
        public boolean areItemsTheSame(MediaFolder oldItem, MediaFolder newItem) {
            return isItemSame(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(MediaFolder oldItem, MediaFolder newItem) {
            return isContentSame(oldItem, newItem);
        }

        public boolean isItemSame(MediaFolder oldItem, MediaFolder newItem) {
            // Identity is the bucket id alone, so a renamed folder counts as the same item with
            // changed contents.
            return oldItem.getBucketId() == newItem.getBucketId();
        }

        public boolean isContentSame(MediaFolder oldItem, MediaFolder newItem) {
            // All three checks must match. A change in count, cover or name makes the row rebind.
            return oldItem.getCount() == newItem.getCount() &&
                    isUriEqual(oldItem.getCoverUri(), newItem.getCoverUri()) &&
                    TextUtils.equals(oldItem.getName(), newItem.getName());
        }

        public final boolean isUriEqual(Uri oldUri, Uri newUri) {
            // Two null Uris count as equal, and a null Uri never equals a non-null one.
            if (oldUri == null) {
                return newUri == null;
            } else {
                return oldUri.equals(newUri);
            }
        }
    }
}
