/*
 * Binds each participant to an item_conf_calling row, showing only the avatar and display name of
 * its Person.
 */
package com.zenrimex.cyvabex.conf.calling;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.view.AvatarView;

import java.util.List;

import app.res.ViewIds;
import app.res.ResourceIds2;

public class ConfCallingAdapter extends BaseQuickAdapter<ConfParticipant, BaseViewHolder> {

    public ConfCallingAdapter(List<ConfParticipant> data) {
        super(ResourceIds2.item_conf_calling, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ConfParticipant item) {
        ((AvatarView) helper.getView(ViewIds.iv_avatar)).setPerson(item.getPerson());
        // Reads only the Person, so join, mute and video flags have no effect on this row.
        helper.setText(ViewIds.tv_calling_name, item.getPerson().getDisplayName());
    }

}
