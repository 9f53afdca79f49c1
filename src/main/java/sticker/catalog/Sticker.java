/*
 * Holds one sticker catalog entry as plain mutable fields: its group, file name, display text,
 * name key and premium flag. StickerLoader creates each entry with the id of its enclosing group
 * and fills the other fields from child elements. needPremium is only ever set to true, so it
 * stays false unless that element appears.
 */
package sticker.catalog;

public class Sticker {
    public String group;
    public String fileName;
    public String text;
    public boolean needPremium;
    public String nameKey;

    public Sticker(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getText() {
        return text;
    }

    public boolean isNeedPremium() {
        return needPremium;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setNeedPremium(boolean needPremium) {
        this.needPremium = needPremium;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // The group field is left out of this string.
        return "Sticker{" +
                "text='" + text + '\'' +
                ", fileName='" + fileName + '\'' +
                ", needPremium=" + needPremium +
                ", nameKey='" + nameKey + '\'' +
                '}';
    }
}
