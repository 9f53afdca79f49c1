/*
 * List adapter that binds each more-option item to a row with an icon, chosen by the item's type
 * string, and the item's name.
 */
package com.zenrimex.cyvabex.im;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.bean.ImMoreBean;

import java.util.List;

import res.AttrIds;
import res.DrawableIds;
import res.LayoutIds;
import app.res.ViewIds;

import app.util2.DensityUtils;

public class ImMoreInfoAdapter extends BaseQuickAdapter<ImMoreBean, BaseViewHolder> {
    public ImMoreInfoAdapter(List moreBeanList) {
        super(LayoutIds.list_item_im_more, moreBeanList);
    }

    @Override
    public void convert(BaseViewHolder helper, ImMoreBean item) {
        // Stays 0 for any type not listed below, so such rows get resource id 0 as their image.
        int icon = 0;
        switch (item.getMoreType()) {
            case "conf_discover":
                icon = DrawableIds.im_more_conf_discover;
                break;
            case "conf_scheduled":
                icon = DrawableIds.im_more_conf_scheduled;
                break;
            case "name_card":
                // name_card takes its icon from a theme attribute, so it follows the current
                // theme, while the other three use fixed drawables.
                icon = DensityUtils.resolveAttrResId(mContext, AttrIds.imMoreMyCardIcon);
                break;
            case "location":
                icon = DrawableIds.network_info_icon_location;
                break;
        }

        // Background and icon are both set on the same view
        helper.setBackgroundRes(ViewIds.imageIcon, DensityUtils.resolveAttrResId(mContext, AttrIds.imMoreIconBg))
                .setImageResource(ViewIds.imageIcon, icon)
                .setText(ViewIds.textMoreName, item.getMoreName());

    }
}
