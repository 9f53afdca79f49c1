/*
 * A plain mutable record for one sticker: the id is fixed at construction, and position, content,
 * label, count and a selected flag are set through setters.
 */
package sticker;

public class StickerItem {

    /**
     * Id
     */
    public String id;

    /**
     * Pos
     */
    public int position;

    /**
     * Content
     */
    public String content;

    /**
     * Label
     */
    public String label;

    /**
     * Count
     */
    public int count;

    /**
     * Selected
     */
    public boolean selected;

    /**
     * Only the id is set here, so content and label stay null and position and count stay 0 until
     * their setters run.
     */
    public StickerItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Whether the sticker needs premium: selected carries that flag (see StickerPagerAdapter). */
    public boolean isPremiumResource() {
        return selected;
    }

    /**
     * On the Recent page, StickerPagerAdapter stores a sticker resource id from getStickerResId
     * here rather than a list index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
