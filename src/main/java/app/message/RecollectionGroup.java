/*
 * Realm model that groups RecollectionItem records under one uri, with a name, the item list, the
 * latest item and its date, plus plain accessors and a toString of every field.
 */
package app.message;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RecollectionGroup extends RealmObject {
    /**
     * uri is the primary key, so a Realm holds at most one group per uri.
     */
    @PrimaryKey
    public String uri;
    public long latestDate;
    public String name;
    public RealmList<RecollectionItem> items;
    /**
     * The latest item and latestDate are separate fields that callers set independently.
     */
    public RecollectionItem latestItem;

    public void setLatestDate(long latestDate) {
        this.latestDate = latestDate;
    }

    public RealmList<RecollectionItem> getItems() {
        return items;
    }

    public RecollectionItem getLatestItem() {
        return latestItem;
    }

    public void setLatestItem(RecollectionItem latestItem) {
        this.latestItem = latestItem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "RecollectionGroup{" +
                "uri='" + uri + '\'' +
                ", latestDate=" + latestDate +
                ", name='" + name + '\'' +
                ", items=" + items +
                ", latestItem=" + latestItem +
                '}';
    }
}
