/*
 * Holds the selection state for the emoji entry in the sticker indicator strip and for each emoji
 * icon nested under it. The outer entity reports item type 1, which DoodleIndicatorAdapter maps to
 * its emoji group layout. EmojiIndicatorItem pairs a drawable id with its own selected flag.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 涂鸦界面emoji贴纸切换数据类型
 */
public class DoodleEmojiIndicatorEntity implements MultiItemEntity {

    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public static class EmojiIndicatorItem {
        public int resId;
        public boolean selected;

        public EmojiIndicatorItem(int resId, boolean selected) {
            this.resId = resId;
            this.selected = selected;
        }

        public int getResId() {
            return resId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
