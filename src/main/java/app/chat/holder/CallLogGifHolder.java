/*
 * Shows an animated image message, sized from the dimensions stored in the log's user data, with
 * an optional source badge. bind parses the user data, converts width and height from dp to pixels
 * and lets ImageLoader scale them. It applies the result to both the image and the badge
 * container, then starts a Glide load at that exact size. A progress bar shows while loading and
 * the listener hides it however the load ends. The content view's tag records whether the last
 * load failed.
 */
package app.chat.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.bean.ImGifInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import app.image.EncryptedUriCache;
import app.image.GlideHelper;
import app.image.ImageLoader;

import json.JsonParser;

import app.oss.UrlNormalizeKt;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.util2.DensityUtils;

import org.json.JSONException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

public class CallLogGifHolder extends ChatMessageViewHolder {

    public final ImageView gifView;
    public final ViewGroup gifContainer;
    public final ImageView sourceIcon;
    public final TextView sourceText;
    public final ProgressBar progressBar;

    public CallLogGifHolder(View itemView, int layoutId, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, layoutId, fragment, recyclerView);
        gifView = itemView.findViewById(ViewIds.gifImage);
        gifContainer = itemView.findViewById(ViewIds.gifSourceLayout);
        sourceIcon = itemView.findViewById(ViewIds.gifSourceIcon);
        sourceText = itemView.findViewById(ViewIds.gifSourceText);
        progressBar = itemView.findViewById(ViewIds.gifProgress);
    }

    @Override
    public void bind(CallLog log, boolean isLastSendingCallLog) throws JSONException {
        super.bind(log, isLastSendingCallLog);
        // If the user data does not parse to gif info, bind returns right after the base binding
        // and leaves these views as they were.
        final ImGifInfo gif = JsonParser.fromJson(log.getUserData(), ImGifInfo.class);
        if (gif == null) {
            return;
        }
        // Only an exact, case-sensitive match on the source field counts; it decides both the
        // badge text and whether the container is shown.
        final boolean isGiphy = "GIPHY".equals(gif.getFrom());

        if (isGiphy) {
            sourceIcon.setImageResource(ResourceIds.giphyLogo);
            sourceText.setText(itemView.getContext().getString(StringIds.giphySource));
        }
        final int desiredWidth = DensityUtils.dpToPx(getContext2(), gif.getWidth());
        final int desiredHeight = DensityUtils.dpToPx(getContext2(), gif.getHeight());
        // The scaled pair sets both the layout size and Glide's override below, so the decoded
        // image matches the view's box.
        final int[] scaleSize = ImageLoader.scaleGifSize(getContext2(), desiredWidth, desiredHeight);
        final int w = scaleSize[0];
        final int h = scaleSize[1];

        // Set gif size
        ViewGroup.LayoutParams lp = gifView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        gifView.setLayoutParams(lp);

        // Set container size
        if (isGiphy) {
            gifContainer.setVisibility(View.VISIBLE);
            // The container takes only the image's width so the badge lines up under it; its
            // height is left as laid out.
            lp = gifContainer.getLayoutParams();
            lp.width = w;
            gifContainer.setLayoutParams(lp);
        } else {
            gifContainer.setVisibility(View.GONE);
        }

        // Display
        contentView.setTag(0);
        progressBar.setVisibility(View.VISIBLE);
        // The sender uid is appended to the normalized URL through EncryptedUriCache before
        // loading; on failure Glide shows the error drawable in place of the image.
        GlideHelper.withContext(itemView.getContext())
                .load(EncryptedUriCache.appendFromUid(UrlNormalizeKt.normalizeUrl(gif.getUrl()), log.getUid()))
                .override(w, h)
                .centerCrop()
                .error(ResourceIds.gifLoadFailed)
                .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(
                                    Drawable drawable,
                                    Object o,
                                    Target<Drawable> target,
                                    DataSource dataSource,
                                    boolean b
                            ) {
                                progressBar.setVisibility(View.GONE);
                                // Returning false lets Glide go on and set the drawable on the
                                // target itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(
                                    GlideException e,
                                    Object o,
                                    Target<Drawable> target,
                                    boolean b
                            ) {
                                progressBar.setVisibility(View.GONE);
                                contentView.setTag(1);
                                // Returning false here too lets Glide show the error drawable
                                // given above.
                                return false;
                            }
                        }
                )
                .into(gifView);
    }
}
