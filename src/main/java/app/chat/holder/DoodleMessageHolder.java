/*
 * Shows a doodle message as a still sticker image plus a DoodleLayout that can replay the drawing.
 * The constructor builds a DoodleManager and wires it to the layout both ways: manager events
 * become layout actions, and the layout's snapshot and step requests go back to the manager. bind
 * reads a file description from the log's user data and binds a DoodleRequest to the layout and
 * image. It also stores that request on the layout's tag, where autoPlay finds it. Playback swaps
 * the image and the layout, and the DoodleCallback methods drive the loading bar and failure text.
 */
package app.chat.holder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import java.util.List;

import app.call.ladder.DoodleDelegateData;
import app.call.ladder.DoodleListenerAdapter;
import app.call.ladder.SequenceStep;
import app.errors.ErrorCodeException;
import app.group2.ROFileUrlUtilsKt;
import app.image.GlideHelper;
import app.res.DimenRes;
import app.res.ViewIds;
import app.util2.DensityUtils;
import doodle.glide.DoodleCallback;
import doodle.glide.DoodleGlide;
import doodle.glide.DoodleRequest;

import json.JsonParser;

import org.json.JSONException;

public class DoodleMessageHolder extends ChatMessageViewHolder implements DoodleCallback, ChatHolder {

    public final ProgressBar loadingBar;
    public final ImageView stickerImage;
    public final DoodleLayout doodleLayout;
    public final VectorCompatTextView failedText;
    /**
     * Created by initDoodle during construction; the listeners set up there read it.
     */
    public DoodleManager doodleView;

    /**
     * Pixel side of the square sticker request, also the maximum size given to DoodleManager.
     */
    public final int stickerSize;

    public DoodleMessageHolder(View convertView, int layoutRes, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(convertView, layoutRes, fragment, recyclerView);
        stickerImage = convertView.findViewById(ViewIds.stickerImage);
        loadingBar = convertView.findViewById(ViewIds.loadingBar);
        doodleLayout = convertView.findViewById(ViewIds.doodleLayout);
        failedText = convertView.findViewById(ViewIds.failedText);
        // The spinner's indeterminate drawable, when present, is tinted with a fixed color.
        Drawable drawable = loadingBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.SRC_ATOP);
        }
        stickerSize = getContext().getResources().getDimensionPixelSize(DimenRes.doodleStickerSize);
        // Must run after the views are found, since initDoodle attaches listeners to doodleLayout
        // and stickerImage.
        initDoodle(stickerSize);
    }

    @Override
    public void bind(CallLog callLog, boolean inMultiSelectMode) throws JSONException {
        super.bind(callLog, inMultiSelectMode);
        // Reset on each bind, because a recycled view may still show an earlier row's failure.
        failedText.setVisibility(View.GONE);
        ROFileUrl fileUrl = JsonParser.fromJson(callLog.getUserData(), ROFileUrl.class);
        // With no parsed file description, the row stays loading. The image is cleared and the tag
        // set to null so autoPlay does nothing.
        if (fileUrl == null) {
            loadingBar.setVisibility(View.VISIBLE);
            GlideHelper.withContext(getContext()).clear(stickerImage);
            doodleLayout.setTag(null);
        } else {
            loadingBar.setVisibility(View.GONE);
            // Default scale is the sticker size in dp divided by the file's size. For example, 300
            // px at density 2 is 150 dp, and a size of 300 gives 0.5.
            doodleLayout.setStickerDefaultScale((float) DensityUtils.pxToDp(getContext(), stickerSize) / fileUrl.getSize());
            DoodleRequest request;
            // A local URI is preferred. Otherwise a playable remote URL is picked and the log's
            // uid is passed as the request's title.
            if (!TextUtils.isEmpty(fileUrl.getLocalUriString())) {
                request = DoodleGlide.getInstance().newRequest(fileUrl.getLocalUriString());
            } else {
                request = DoodleGlide.getInstance().newRequestWithTitle(ROFileUrlUtilsKt.pickPlayableUrl(fileUrl), callLog.getUid());
            }
            // The preview file, if any, serves as the request's thumbnail.
            if (!TextUtils.isEmpty(fileUrl.getPreviewFilePath())) {
                request.setThumbnailPath(fileUrl.getPreviewFilePath());
            }
            // The file size is truncated to int for setScale. This holder is the callback, so
            // onLoaded, onError and onFinish come back here.
            request.setSize(stickerSize, stickerSize).setScale((int) fileUrl.getSize())
                    .setExpireTime(fileUrl.getFileExpiryDate())
                    .setCallback(this)
                    .bind(doodleLayout, stickerImage);
            // Kept on the layout so autoPlay can reach the request later.
            doodleLayout.setTag(request);
        }
    }

    @Override
    public void onLoaded() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable throwable) {
        // Only an ErrorCodeException with reason -135 changes the views, hiding the spinner and
        // showing the failure text. Any other error leaves them as they are.
        if (!(throwable instanceof ErrorCodeException)) {
            return;
        }
        ErrorCodeException codeException = (ErrorCodeException) throwable;
        if (codeException.getReason() == -135) {
            loadingBar.setVisibility(View.GONE);
            failedText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public final void initDoodle(int maxSize) {
        doodleView = new DoodleManager(getContext(), maxSize);
        // Each manager event maps to one layout action. onItemRestored and onStickerRemoved do
        // nothing.
        doodleView.setListener(new DoodleManager.DoodleListener() {
            @Override
            public void onStrokeAdded(SequenceStep sequenceStep) {
                doodleLayout.applyAddStrokeAction(sequenceStep, false);
            }

            @Override
            public void onItemDefault(SequenceStep sequenceStep) {
                doodleLayout.applyAddObjectAction(sequenceStep, false);
            }

            @Override
            public void onItemRestored(SequenceStep sequenceStep) {

            }

            @Override
            public void onTextChanged(SequenceStep sequenceStep) {
                doodleLayout.applyDeleteObjectAction(sequenceStep, false);
            }

            @Override
            public void onBrushAdded(SequenceStep sequenceStep) {
                doodleLayout.applyStrokeStyleAction(sequenceStep, false);
            }

            @Override
            public void onClear() {
                doodleLayout.applyClearAction();
            }

            @Override
            public void onStickerRemoved(SequenceStep sequenceStep) {

            }
        });
        // The layout asks the manager to save and restore its state. It also turns a doodle path
        // and media path into actions that the manager parses and dispatches.
        doodleLayout.setDoodleListener(new DoodleListenerAdapter() {
            @Override
            public void restoreSnapshot(DoodleDelegateData snapshot) {
                doodleView.restoreState(snapshot);
            }

            @Override
            public DoodleDelegateData takeSnapshot() {
                return doodleView.getState();
            }

            @Override
            public void addEventStep(String doodlePath, String mediaPath) {
                List events = doodleView.parseActions(doodlePath, mediaPath);
                doodleView.dispatchActions(events);
            }
        });
        // Swaps between the still image and the layout around playback; a stop leaves both views
        // as they are.
        doodleLayout.setMovesPlayListener(new DoodleLayout.MovesPlayListener() {
            @Override
            public void onPlayStart() {
                stickerImage.setVisibility(View.GONE);
                doodleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayStop() {
            }

            @Override
            public void onPlayFinish() {
                doodleLayout.setVisibility(View.GONE);
                stickerImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The doodle replays its steps once the list comes to rest with the row in view. */
    @Override
    public void autoPlay(boolean playing) {
        // Only a DoodleRequest tag is played, so a null tag from a bind without file data skips
        // playback.
        Object object = doodleLayout.getTag();
        if (object instanceof DoodleRequest) {
            ((DoodleRequest) object).playIn(doodleLayout, playing);
        }
    }
}
