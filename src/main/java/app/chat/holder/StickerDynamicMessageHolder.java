/*
 * Shows a sticker message as a Lottie animation, as a static image loaded by Glide into the same
 * view, or as the log's text when no sticker is found. bind parses ImStickerInfo from user data.
 * By whether the file name is a dynamic sticker, it looks up a raw or drawable resource by name,
 * then falls back to a URL and then to text. A tag on contentView is set to 0 on each bind and to
 * 1 when the animation fails to load.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrimex.cyvabex.bean.ImStickerInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import app.res.ResourceIds;
import app.res.ViewIds;
import app.system.DrawableFactory;
import app.util2.LogUtil;
import app.image.GlideHelper;

import json.JsonParser;

import sticker.catalog.StickerLoader;

import org.json.JSONException;

public class StickerDynamicMessageHolder extends ChatMessageViewHolder {

    public final LottieAnimationView stickerAnimation;
    public final TextView fallbackText;

    public StickerDynamicMessageHolder(View convertView, int layoutRes, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(convertView, layoutRes, fragment, recyclerView);
        fallbackText = convertView.findViewById(ViewIds.messageText);
        stickerAnimation = convertView.findViewById(ViewIds.stickerAnimation);
        // Load failures go to onLoadFailed, which marks and logs them.
        stickerAnimation.setFailureListener(error -> onLoadFailed(error));
        // A layoutRes of 19 gets a top-corner background for the text, and any other value gets a
        // surface background.
        fallbackText.setBackground(layoutRes == 19 ?
                DrawableFactory.createTopCornerDrawable(getContext()) :
                DrawableFactory.createSurfaceDrawable(getContext()));
    }

    private void onLoadFailed(Throwable throwable) {
        contentView.setTag(1);
        LogUtil.log("StickerDynamicMessageHolder", "load fail", throwable);
    }

    @Override
    public void bind(CallLog callLog, boolean inMultiSelectMode) throws JSONException {
        super.bind(callLog, inMultiSelectMode);
        // Clears a failure mark a previous message may have left on this recycled view.
        contentView.setTag(0);
        ImStickerInfo stickerInfo = JsonParser.fromJson(callLog.getUserData(), ImStickerInfo.class);
        if (stickerInfo == null) {
            GlideHelper.withContext(getContext()).clear(stickerAnimation);
            showText(callLog);
            setAnimationVisible(false);
        } else if (StickerLoader.isDynamicSticker(stickerInfo.getFileName())) {
            // getIdentifier returns 0 when no raw resource has that name, which the rawId > 0
            // check below relies on.
            int rawId = getContext().getResources().getIdentifier(StickerLoader.getResourceName(stickerInfo.getFileName()), "raw", getContext().getPackageName());
            GlideHelper.withContext(getContext()).clear(stickerAnimation);
            // An animation left over from an earlier message is stopped, so the new sticker is always loaded.
            stickerAnimation.cancelAnimation();
            if (!stickerAnimation.isAnimating()) {
                // Tries a bundled raw animation first, then a URL, then falls back to the text.
                if (rawId > 0) {
                    stickerAnimation.setAnimation(rawId);
                    setAnimationVisible(true);
                } else if (!TextUtils.isEmpty(StickerLoader.getUrl(stickerInfo.getFileName()))) {
                    stickerAnimation.setAnimationFromUrl(StickerLoader.getUrl(stickerInfo.getFileName()));
                    setAnimationVisible(true);
                } else {
                    showText(callLog);
                    setAnimationVisible(false);
                }
            }
        } else {
            // Same lookup for a static sticker, but among drawables. Glide loads the resource id
            // or the URL and shows stickerFallback on error.
            int rawId = getContext().getResources().getIdentifier(StickerLoader.getResourceName(stickerInfo.getFileName()), "drawable", getContext().getPackageName());
            if (rawId > 0 || !TextUtils.isEmpty(StickerLoader.getUrl(stickerInfo.getFileName()))) {
                GlideHelper.withContext(getContext())
                        .load(rawId > 0 ? Integer.valueOf(rawId) : StickerLoader.getUrl(stickerInfo.getFileName()))
                        .error(ResourceIds.stickerFallback)
                        .into(stickerAnimation);
                setAnimationVisible(true);
            } else {
                showText(callLog);
                setAnimationVisible(false);
            }
        }
    }

    public final void showText(CallLog callLog) {
        fallbackText.setText(callLog.getContent());
    }

    /**
     * The two views always take opposite visibility, so exactly one of them is shown.
     */
    public final void setAnimationVisible(boolean visible) {
        stickerAnimation.setVisibility(visible ? View.VISIBLE : View.GONE);
        fallbackText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
