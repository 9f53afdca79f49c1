/*
 * Binds participants to video tiles, each holding a video view, mute and speaking icons, name,
 * chairman tag, and an optional avatar and loading spinner. convert reports a display state for
 * each item to ConfManager and then calls bindParticipantView. That method takes any parent view
 * and accepts a null participant for an empty tile. refreshData swaps the list through a DiffUtil
 * pass keyed by person uid, with the picture-size limit deciding which matched items count as
 * unchanged.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.LoadingView;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;

import app.group.ConfManager;

import java.util.List;

import app.res.ResourceIdsSecondary;
import app.res.ResourceIds;
import app.res.ViewIds;

import app.system.DrawableFactory;

import app.util2.DrawableUtils;

public class ConfVideoAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    /**
     * showName and mirror are updated by refreshData; showSpeaker is set only at construction and
     * feeds the state passed to ConfManager.
     */
    public boolean showSpeaker;
    public boolean showName;
    public boolean mirror = false;

    public ConfVideoAdapter(int layoutResId, List<ConfParticipant> data, boolean showSpeaker, boolean showName) {
        super(layoutResId, data);
        this.showSpeaker = showSpeaker;
        this.showName = showName;
    }

    /**
     * Identity used by the diff: participants are matched across lists by their Person's uid.
     */
    public static boolean isSameParticipant(ConfParticipant left, ConfParticipant right) {
        return isSamePerson(left, right);
    }

    public static boolean isSamePerson(ConfParticipant left, ConfParticipant right) {
        if (left == right) return true;
        if (left == null || right == null) return false;
        // TextUtils.equals treats two null uids as equal, so two participants both lacking a uid
        // match.
        return TextUtils.equals(left.getPerson().getUid(), right.getPerson().getUid());
    }

    public static void bindParticipantView(View parent, ConfParticipant participant, boolean showName, boolean mirror, boolean showSpeaker) {
        final MtcZmfVideoView videoView = parent.findViewById(ViewIds.video_view);
        // A render id is passed only for the signed-in user or when showName is set; otherwise the
        // view gets null and is hidden below. The last argument is -2 when the participant is the
        // signed-in user or mirror is on, else -1; && binds tighter than ||, so mirror alone
        // yields -2 even with a null participant.
        videoView.updateRender(participant != null && (showName || participant.isCamera()) ? participant.getRenderId() : null, videoView.getRenderType(), participant != null && participant.isCamera() || mirror ? -2 : -1);
        // Visibility follows the render id the view now holds, so an empty id leaves the video
        // invisible but still laid out.
        videoView.setVisibility(TextUtils.isEmpty(videoView.getRenderId()) ? View.INVISIBLE : View.VISIBLE);
        final boolean showMuteOrSilent = participant != null && participant.isJoined() && participant.isMutedOrSilent();
        parent.findViewById(ViewIds.iv_video_mute).setVisibility(showMuteOrSilent ? View.VISIBLE : View.GONE);
        ((TextView) parent.findViewById(ViewIds.tv_video_name)).setText(participant != null ? participant.getPerson().getDisplayName() : null);
        parent.findViewById(ViewIds.tv_video_chairman_tag).setVisibility(participant != null && participant.isChairman() ? View.VISIBLE : View.GONE);
        // The speaking icon shows only when the mute icon is hidden, so a muted speaker shows just
        // the mute icon.
        parent.findViewById(ViewIds.iv_speaking).setVisibility(!showMuteOrSilent && participant != null && participant.isSpeaking() ? View.VISIBLE : View.GONE);

        AvatarView avatarView = parent.findViewById(ViewIds.iv_video_avatar);
        if (avatarView != null && participant != null) {
            // The avatar takes over when the video is not visible; the avatar view is optional in
            // the layout, and with a null participant its visibility is left as it was.
            final boolean showAvatar = videoView.getVisibility() != View.VISIBLE;
            avatarView.setVisibility(showAvatar ? View.VISIBLE : View.INVISIBLE);
            if (showAvatar) {
                avatarView.setPerson(participant.getPerson());
            }
        }

        LoadingView loadingView = parent.findViewById(ViewIds.loading_view);
        if (loadingView != null) {
            // Unlike the grid, the spinner runs for any participant not yet joined, the signed-in
            // user included; a null participant stops it.
            if (participant == null || participant.isJoined()) {
                loadingView.stopAnimating();
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.startAnimating();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, ConfParticipant item) {
        // 0: no video, 1: video, 2 or 3: speaker layout with several items or a single one
        ConfManager.getInstance().setParticipantState(item, item.isVideo() ? (showSpeaker ? (getItemCount() == 1 ? 3 : 2) : 1) : 0);

        ConfVideoAdapter.bindParticipantView(helper.itemView, item, showName, mirror, showSpeaker);
    }

    /**
     * Stores showName and mirror before diffing so the rebinds that follow use them; mData is
     * swapped only after dispatch, so the callback compares against the list the adapter still
     * holds.
     */
    public void refreshData(List<ConfParticipant> participants, int videoPictureSize, boolean showName, boolean mirror) {
        this.showName = showName;
        this.mirror = mirror;

        // Move detection is on, so reordered participants are reported as moves rather than a
        // removal and an insertion.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ParticipantDiffCallback(this.mData, participants, videoPictureSize), true);
        result.dispatchUpdatesTo(this);
        this.mData = participants;
    }

    public static class ParticipantDiffCallback extends DiffUtil.Callback {

        public final List<ConfParticipant> oldList;
        public final List<ConfParticipant> newList;
        public final int videoPictureSize;

        public ParticipantDiffCallback(List<ConfParticipant> oldList, List<ConfParticipant> newList, int videoPictureSize) {
            this.oldList = oldList;
            this.newList = newList;
            this.videoPictureSize = videoPictureSize;
        }


        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return isSameParticipant(oldList.get(oldItemPosition), newList.get(newItemPosition));
        }

        /**
         * Reports unchanged only for a new item whose index is below videoPictureSize, so those
         * are not rebound even if their flags changed, while items at or beyond it are always
         * rebound. Example: with a picture size of 4, index 2 counts as unchanged and index 5 as
         * changed.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ConfParticipant right = newList.get(newItemPosition);
            return right.getIndex() < videoPictureSize;
        }
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Same once-per-holder styling of the mute icon as the grid adapter.
        ImageView ivUnmute = holder.getView(ViewIds.iv_video_mute);
        ivUnmute.setBackground(DrawableFactory.createRippleWithFillAlt(parent.getContext(), 10000, -1, -1));
        ivUnmute.setImageDrawable(DrawableUtils.tintDrawable(AppCompatResources.getDrawable(parent.getContext(), ResourceIds.ic_mute), ContextCompat.getColor(parent.getContext(), ResourceIdsSecondary.mute_tint)));
        return holder;
    }

}
