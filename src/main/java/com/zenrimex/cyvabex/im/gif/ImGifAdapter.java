/*
 * Shows a row of GIF previews that all share one fixed pixel height, each with a width worked out
 * from its preview's own size. Callers append pages of results through addData, which drops
 * incomplete entries and counts each call as one page, and reset through clear, which empties both
 * the list and the counter. During binding, convert sizes the image view from computeWidth before
 * asking Glide for the normalized preview URL. A loading indicator stays visible until that
 * request succeeds or fails.
 */
package com.zenrimex.cyvabex.im.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.gif.GifData;

import app.image.GlideHelper;

import app.oss.UrlNormalizeKt;

import app.res.DimenRes;
import res.LayoutIds;
import app.res.ViewIds;

public class ImGifAdapter extends BaseQuickAdapter<GifData, BaseViewHolder> {

    /**
     * Counts addData calls since the last clear, so it rises by one even when filtering leaves a
     * batch empty; getPage exposes it for requesting the next page.
     */
    public int page;
    public final int itemHeight;

    public ImGifAdapter(Context context) {
        super(LayoutIds.item_gif, null);
        itemHeight = context.getResources().getDimensionPixelSize(DimenRes.gif_item_height);
        // Asks the base adapter to start loading more while ten items still remain ahead of the
        // end of the list.
        setPreLoadNumber(10);
    }

    @Override
    public void addData(Collection<? extends GifData> newData) {
        // only entries with both urls are shown
        List<GifData> list = new ArrayList<>();
        for (GifData data : newData) {
            if (!TextUtils.isEmpty(data.getOriginUrl())
                    && !TextUtils.isEmpty(data.getPreviewUrl())) {
                list.add(data);
            }
        }
        super.addData(list);
        page++;
    }

    public int getPage() {
        return page;
    }

    public void clear() {
        page = 0;
        setNewData(null);
    }

    @Override
    public void convert(final BaseViewHolder holder, GifData o) {
        final int width = computeWidth(o);
        ImageView ivImage = holder.getView(ViewIds.iv_gif);
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        // The view is sized before the load starts, so the row keeps its final width while the
        // preview is loading, and also if the preview never arrives.
        layoutParams.width = width;
        layoutParams.height = itemHeight;
        ivImage.setLayoutParams(layoutParams);
        holder.setVisible(ViewIds.gif_loading, true);
        GlideHelper.withContext(mContext)
                .load(UrlNormalizeKt.normalizeUrl(o.getPreviewUrl()))
                .centerCrop()
                .override(width, itemHeight)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.setVisible(ViewIds.gif_loading, false);
                        // Returning false from either callback leaves Glide to deliver the
                        // drawable or the failure to the view as usual; only the loading indicator
                        // is changed here.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.setVisible(ViewIds.gif_loading, false);
                        return false;
                    }
                })
                .into(ivImage);
    }

    // keeps the preview's aspect ratio at the fixed item height
    public final int computeWidth(GifData data) {
        int previewWidth = data.getPreviewWidth();
        int previewHeight = data.getPreviewHeight();
        if (previewHeight > 0) {
            // Integer math truncates: with an item height of 100 and a 150 by 200 preview, the
            // width is 100 * 150 / 200 = 75. A zero or negative preview height falls back to a
            // square of itemHeight.
            return itemHeight * previewWidth / previewHeight;
        }
        return itemHeight;
    }
}
