/*
 * Holds one shared Item for the whole process through a nested holder's static instance. refresh
 * creates that Item on first use, or rewrites it in place when the name or label changes, zeroing
 * its count and size, so callers keep working with the same object across refreshes.
 */
package app.cache;

import android.text.TextUtils;

import app.model.Item;

public class SingleEntryCache {

    public abstract static class Holder {
        /**
         * Created once when Holder is first loaded, so the outer getInstance always returns this
         * same object.
         */
        public static final SingleEntryCache INSTANCE = new SingleEntryCache();

        public static SingleEntryCache getInstance() {
            return INSTANCE;
        }
    }

    public static SingleEntryCache getInstance() {
        return Holder.getInstance();
    }

    /**
     * 清除缓存
     */
    public void clear() {
        entry = null;
    }

    public Item entry;

    public Item getEntry() {
        return entry;
    }

    /**
     * 刷新对应的类目信息
     */
    public Item refresh(String name, String label, boolean status) {
        // Reads through the shared instance rather than through this, so refresh always acts on
        // the singleton's entry.
        Item item = getInstance().getEntry();
        if (null == item) {
            item = new Item(name, label, 0, 0, status);
            getInstance().setEntry(item);
        } else {
            // A matching name and label leave the item untouched, its enabled flag included:
            // refresh("a", "b", false) on an item a/b/true keeps true.
            if (!TextUtils.equals(item.name, name) || !TextUtils.equals(item.label, label)) {
                item.name = name;
                item.label = label;
                item.enabled = status;
                item.count = 0;
                item.size = 0;
            }
        }
        return item;
    }

    /** refresh under the name the call doodle's presenter calls. */
    public Item find(String name, String label, boolean status) {
        return refresh(name, label, status);
    }

    public void setEntry(Item entry) {
        this.entry = entry;
    }
}
