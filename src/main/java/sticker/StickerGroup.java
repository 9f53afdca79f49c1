/*
 * Holds a sticker group's index and its own expanded and selectable flags as an expandable entry
 * for the quick-adapter library; every group reports item type 0 and level 0.
 */
package sticker;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StickerGroup extends AbstractExpandableItem implements MultiItemEntity {
    public int index;
    public boolean expanded;
    public boolean selectable;

    public StickerGroup(int index, boolean expanded, boolean selectable) {
        this.index = index;
        this.expanded = expanded;
        this.selectable = selectable;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelectable() {
        return selectable;
    }

    // Kept apart from the base class's own expansion state.
    public boolean isGroupExpanded() {
        return expanded;
    }

    public void setGroupExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        // This is constant for every instance, so all groups share a single view type.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
