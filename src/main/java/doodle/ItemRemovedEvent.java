/*
 * Carries the id of an item released over the removal area.
 */
package doodle;

public final class ItemRemovedEvent {

    public final int itemId;

    public ItemRemovedEvent(int itemId) {
        this.itemId = itemId;
    }

    public final int getItemId() {
        return itemId;
    }
}
