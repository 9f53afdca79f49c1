/*
 * Binds each conference participant to one list row, filling in the avatar, the name, a status
 * line and the enabled state of the video and mute toggles. Taps on the avatar are passed on to
 * the adapter's child-click listener.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import java.util.List;

import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;

public class ParticipantsAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public ParticipantsAdapter(List<ConfParticipant> data) {
        // The row layout comes from the resource id, and the list passed in is the adapter's data.
        super(ResourceIds2.participantItem, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ConfParticipant item) {
        AvatarView avatarView = helper.getView(ViewIds.avatarView);
        avatarView.setPerson(item.getPerson());
        JTNameTextView nameView = helper.getView(ViewIds.nameView);
        nameView.setText(item.getPerson().getName());
        nameView.setStatusObject(item);
        String status = "";
        // The branches set a precedence. Camera plus chairman shows both labels, and camera alone
        // shows camera. Otherwise "not joined" wins over chairman, so a chairman who has not
        // joined shows only "not joined".
        if (item.isCamera() && item.isChairman()) {
            status += mContext.getString(StringIds.chairman) + ", " + mContext.getString(StringIds.camera);
        } else if (item.isCamera()) {
            status += mContext.getString(StringIds.camera);
        } else if (!item.isJoined()) {
            status += mContext.getString(StringIds.notJoined);
        } else if (item.isChairman()) {
            status += mContext.getString(StringIds.chairman);
        }
        // setGone takes a visible flag, so an empty status hides the status view. The mute toggle
        // is enabled only for a joined participant who is muted or silent.
        helper.setText(ViewIds.statusView, status)
                .setGone(ViewIds.statusView, !TextUtils.isEmpty(status))
                .setEnabled(ViewIds.videoToggle, item.isVideo())
                .setEnabled(ViewIds.muteToggle, item.isMutedOrSilent() && item.isJoined())
                .addOnClickListener(ViewIds.avatarView);
    }
}
