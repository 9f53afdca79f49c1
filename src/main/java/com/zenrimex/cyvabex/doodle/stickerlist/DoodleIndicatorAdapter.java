/*
 * Drives the indicator strip of the sticker panel: rows of type 0 are cast to StickerGroup and
 * rows of type 1 to DoodleEmojiIndicatorEntity, so the data list must hold only those. The emoji
 * row embeds a second list backed by emojiAdapter. Taps on its icons are forwarded to the
 * listener, and selectEmojiPosition moves the highlight inside it. selectPosition moves the
 * expanded flag between sticker rows and scrolls the strip when the target row is not fully
 * visible.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ViewIds;

import sticker.StickerGroup;

/**
 * 涂鸦界面贴纸切换
 */
public class DoodleIndicatorAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Index of the currently highlighted row. It starts at 1, so a first call to selectPosition(1)
     * does nothing.
     */
    public int currentPosition = 1;

    /**
     * One nested adapter is created here and reattached on every bind of the emoji row, so its
     * selection survives rebinding.
     */
    public final DoodleEmojiIndicatorAdapter emojiAdapter;

    public OnIndicatorSelectListener listener;

    public DoodleIndicatorAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, ResourceIds2.stickerIndicatorItem);
        addItemType(1, ResourceIds2.emojiIndicatorGroup);
        emojiAdapter = new DoodleEmojiIndicatorAdapter(StickerUtils.getEmojiIndicatorItems());
        // The listener receives the icon's index within the nested emoji list, not a position in
        // this adapter's data.
        emojiAdapter.setOnItemClickListener(this::onEmojiItemClick);
    }

    private void onEmojiItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (this.listener != null) {
            this.listener.onIndicatorSelected(position);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Switches on the view type registered in the constructor; any other type binds nothing.
        switch (helper.getItemViewType()) {
            case 0:
                StickerGroup group = (StickerGroup) item;
                helper.setImageResource(ViewIds.icon, group.getIndex())
                        .setGone(ViewIds.selectedMark, group.isExpanded())
                        .setGone(ViewIds.badge, group.isSelectable());
                break;
            case 1:
                DoodleEmojiIndicatorEntity emojiItemEntity = (DoodleEmojiIndicatorEntity) item;
                // The group icon and the nested list take turns: while the entity is selected the
                // list is shown and the icon hidden, and the reverse otherwise.
                helper.setImageResource(ViewIds.icon, ResourceIds.emojiGroupIcon)
                        .setGone(ViewIds.icon, !emojiItemEntity.isSelected())
                        .setGone(ViewIds.emojiIndicatorList, emojiItemEntity.isSelected());
                RecyclerView rvEmoji = helper.getView(ViewIds.emojiIndicatorList);
                // Change animations are turned off, so notifyItemChanged in the nested adapter
                // swaps the selected mark without a cross-fade.
                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                rvEmoji.setItemAnimator(itemAnimator);
                rvEmoji.setAdapter(emojiAdapter);
                break;
        }
    }

    public void selectPosition(int position) {
        RecyclerView recyclerView = getRecyclerView();
        // Does nothing when the same row is requested again or no RecyclerView is available.
        if (position == currentPosition || recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Scrolls only when the target lies outside the fully visible range. For example, with
        // rows 2 to 5 fully visible, position 7 scrolls and position 4 does not. The cast requires
        // a LinearLayoutManager.
        if (layoutManager != null && (layoutManager.findFirstCompletelyVisibleItemPosition() > position
                || layoutManager.findLastCompletelyVisibleItemPosition() < position)) {
            recyclerView.scrollToPosition(position);
        }
        // Rows that are not StickerGroup, such as the emoji row, get no expanded flag.
        // currentPosition still moves to them, so the next call collapses nothing there.
        if (mData.get(position) instanceof StickerGroup) {
            ((StickerGroup) mData.get(position)).setExpanded(true);
            notifyItemChanged(position);
        }
        if (mData.get(currentPosition) instanceof StickerGroup) {
            ((StickerGroup) mData.get(currentPosition)).setExpanded(false);
            notifyItemChanged(currentPosition);
        }
        currentPosition = position;
    }

    /**
     * The position indexes the nested emoji icon list.
     */
    public void selectEmojiPosition(int position) {
        if (emojiAdapter != null) {
            emojiAdapter.setSelectedPosition(position);
        }
    }

    public void setOnIndicatorSelectListener(OnIndicatorSelectListener listener) {
        this.listener = listener;
    }

    public interface OnIndicatorSelectListener {
        void onIndicatorSelected(int position);
    }

}
