/*
 * Binds each GameListBean to an item_choose_game_w row, filling its title and picture and toggling
 * two badges.
 */
package com.zenrimex.cyvabex.call.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.bean.GameListBean;

import java.util.List;

import app.res.R;

public class ChooseGameAdapter extends BaseQuickAdapter<GameListBean, BaseViewHolder> {

    public ChooseGameAdapter(List<GameListBean> data) {
        super(R.layout.item_choose_game_w,data);
    }

    @Override
    public void convert(BaseViewHolder helper, GameListBean item) {
        // The premium badge follows isNeedPremium through setGone, which frees the badge's layout
        // space when hidden, while the new badge follows isShowNew through setVisible, which keeps
        // that space.
        helper.setText(R.id.tv_title,item.getGameName())
                .setImageResource(R.id.iv_pic,item.getGameImgRes())
                .setGone(R.id.tv_sub_charge,item.isNeedPremium())
                .setVisible(R.id.tv_new,item.isShowNew());
    }
}
