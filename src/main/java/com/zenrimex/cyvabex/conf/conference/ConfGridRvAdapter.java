/*
 * Binds participants to grid cells showing avatar, name, a chairman tag, a mute or speaking
 * indicator and a loading spinner. Per-item state comes from the participant's flags on each bind.
 * The mute icon's drawable and background and the chairman tag text are set once per holder in
 * onCreateViewHolder. The hideControls flag, fixed at construction, suppresses both indicators.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.LoadingView;

import java.util.List;

import app.res.ResourceIdsSecondary;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.res.ResourceIds2;
import app.res.StringIds;

import app.system.DrawableFactory;

import app.util2.DrawableUtils;

public class ConfGridRvAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    /**
     * When true, neither the mute nor the speaking icon is shown, whatever the participant's
     * flags.
     */
    public final boolean hideControls;

    public ConfGridRvAdapter(List<ConfParticipant> data, boolean hideControls) {
        super(ResourceIds2.item_conf_grid, data);
        this.hideControls = hideControls;
    }

    @Override
    public void convert(BaseViewHolder helper, ConfParticipant item) {
        helper.itemView.setEnabled(false);
        ((AvatarView) helper.getView(ViewIds.iv_avatar)).setPerson(item.getPerson());
        // The two icons exclude each other: a joined participant with audio off shows the mute
        // icon even while speaking, and one not yet joined shows neither.
        final boolean showStatus = !hideControls && item.isJoined() && item.isMutedOrSilent();
        helper.setText(ViewIds.tv_grid_name, item.getPerson().getDisplayName())
                .setGone(ViewIds.tv_chairman_tag, item.isChairman())
                .setVisible(ViewIds.iv_mute, showStatus)
                .setVisible(ViewIds.iv_speaking, !showStatus && !hideControls && item.isJoined() && item.isSpeaking());

        LoadingView loadingView = helper.getView(ViewIds.loading_view);
        // The spinner runs only for a remote participant who has not joined; the signed-in user
        // does not show it even before joining.
        if (item.isCamera() || item.isJoined()) {
            loadingView.stopAnimating();
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.startAnimating();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ImageView ivUnmute = holder.getView(ViewIds.iv_mute);
        // Styling done once per holder rather than in convert, since it does not depend on the
        // participant.
        ivUnmute.setBackground(DrawableFactory.createRippleWithFillAlt(parent.getContext(), 10000, -1, -1));
        ivUnmute.setImageDrawable(DrawableUtils.tintDrawable(AppCompatResources.getDrawable(parent.getContext(), ResourceIds.ic_mute), ContextCompat.getColor(parent.getContext(), ResourceIdsSecondary.mute_tint)));
        TextView tvTag = holder.getView(ViewIds.tv_chairman_tag);
        tvTag.setText(parent.getContext().getString(StringIds.tag_format, parent.getContext().getString(StringIds.chairman)));
        return holder;
    }

}
