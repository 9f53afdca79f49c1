/*
 * Mutable data record holding a name, label, count, size and enabled flag, all set together by the
 * constructor.
 */
package app.model;

public class Item {
    public String name;
    public String label;
    public int count;
    public int size;
    public boolean enabled;

    public Item(String name, String label, int count, int size, boolean enabled) {
        this.name = name;
        this.label = label;
        this.count = count;
        this.size = size;
        this.enabled = enabled;
    }
}
