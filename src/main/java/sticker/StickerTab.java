/*
 * Describes one picker tab: a title, which StickerPagerAdapter matches to choose the page kind; a
 * sticker list, which stays null until setItems is called; and a selected flag.
 */
package sticker;

import java.util.List;

public class StickerTab {

    /**
     * Title
     */
    public String title;

    /**
     * 图片数据
     */
    public List<StickerItem> items;

    /**
     * Selected
     */
    public boolean selected;

    public StickerTab(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<StickerItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
