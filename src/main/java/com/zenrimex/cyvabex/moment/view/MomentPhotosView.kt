/*
 * Shows a moment's media in a nine-image grid with 2 dp spacing, loading each item through Glide
 * and passing taps on to a PhotoClickListener as positions. setPhotos reuses one PhotoAdapter
 * across binds, replacing its items and listener, and for a single item sets the image ratio from
 * that item's width and height.
 */
package com.zenrimex.cyvabex.moment.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.lzy.ninegrid.NineGridView
import app.image.GlideHelper
import app.media3.MomentMedia
import app.media3.getPlayableUrl
import app.moment.MomentManager
import ninegrid.NineGridAdapter
import app.res.ResourceIdsPrimary
import com.bumptech.glide.request.target.DrawableImageViewTarget
import app.util2.DensityUtils

class MomentPhotosView(context: Context, attrs: AttributeSet) : NineGridView(context, attrs) {

    init {
        setSingleImageSize(Int.MAX_VALUE)
        setGridSpacing(DensityUtils.dpToPx(context, 2F))
    }

    private var adapter: PhotoAdapter? = null

    private fun obtainAdapter(list: List<MomentMedia>, listener: PhotoClickListener): PhotoAdapter {
        var adapter = adapter
        if (adapter != null) {
            adapter.setItems(list)
        } else {
            adapter = PhotoAdapter(list)
            this.adapter = adapter
        }
        adapter.setClickListener(listener)
        // Only one-item lists set a ratio, taken from MomentManager.clampAspectRatio of the first
        // item's width and height.
        if (list.size == 1) {
            setSingleImageRatio(
                MomentManager.clampAspectRatio(
                    list[0].width,
                    list[0].height
                )
            )
        }
        return adapter
    }

    fun setPhotos(fileList: List<MomentMedia>, listener: PhotoClickListener) {
        setAdapter(obtainAdapter(fileList, listener))
    }

    private inner class PhotoAdapter(momentFiles: List<MomentMedia>) :
        NineGridAdapter<MomentMedia>(context, momentFiles) {

        private var clickListener: PhotoClickListener? = null
        /**
         * Resolved from the theme once per adapter and shown both while loading and when loading
         * fails.
         */
        private val placeholder: Drawable? =
            AppCompatResources.getDrawable(context, DensityUtils.resolveResourceId(context, ResourceIdsPrimary.photoPlaceholder))

        override fun onLoadImage(imageView: ImageView, index: Int, imageInfo: List<MomentMedia>) {
            // Loads the playable URL of the item at index, scaled with centerInside so it fits the
            // cell without cropping.
            GlideHelper.with(imageView)
                .load(imageInfo[index].getPlayableUrl())
                .centerInside()
                .placeholder(placeholder)
                .error(placeholder)
                .into(DrawableImageViewTarget(imageView))
        }

        override fun onPreviewImage(imageView: ImageView, index: Int, imageInfo: List<MomentMedia>) {
            // The tap only reports the index; what happens next is left to the listener.
            clickListener?.onPhotoClick(index)
        }

        fun setClickListener(listener: PhotoClickListener?) {
            clickListener = listener
        }
    }

    interface PhotoClickListener {
        fun onPhotoClick(position: Int)
    }

    /** The listener under the name the moment detail page implements. */
    interface OnPhotoClickListener : PhotoClickListener
}
