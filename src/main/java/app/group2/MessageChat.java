/*
 * Realm-persisted pairing of a chat uid with a background URI string; MessageChatUtil writes it
 * with copyToRealmOrUpdate, so each uid keeps at most one row.
 */
package app.group2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MessageChat extends RealmObject {

    @PrimaryKey
    public String uid;
    /**
     * An empty value here is treated by MessageChatUtil as removal of the row.
     */
    public String background;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "MessageChat{" +
                "uid='" + uid + '\'' +
                ", background='" + background + '\'' +
                '}';
    }
}
