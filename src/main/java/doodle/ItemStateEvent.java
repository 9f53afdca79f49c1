/*
 * Carries an item id and an action code; DoodleItem posts 0 on touch down and 1 on release.
 */
package doodle;

public final class ItemStateEvent {

    public final int itemId;
    public final int action;

    public ItemStateEvent(int itemId, int action) {
        this.itemId = itemId;
        this.action = action;
    }

    public final int getItemId() {
        return itemId;
    }

    public final int getAction() {
        return action;
    }
}
