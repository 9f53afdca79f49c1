/*
 * Realm row for one recently used emoji of a given type. RecentEmojiHelper sets the timestamp from
 * System.currentTimeMillis and sorts on it, newest first. Setters return this so calls can be
 * chained.
 */
package app.group2;

import io.realm.RealmObject;

public class RecentEmoji extends RealmObject {

    public String type;
    public String emoji;
    public long timestamp;

    public RecentEmoji setType(String type) {
        this.type = type;
        return this;
    }

    public String getEmoji() {
        return emoji;
    }

    public RecentEmoji setEmoji(String share) {
        this.emoji = share;
        return this;
    }

    public RecentEmoji setTimestamp(long seconds) {
        this.timestamp = seconds;
        return this;
    }

    @Override
    public String toString() {
        return "RecentEmoji{" +
                "type='" + type + '\'' +
                ", emoji='" + emoji + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
