/*
 * Realm row holding imdnId, from and allowed as plain strings, with getters, setters and a
 * toString. Unlike the friend control class, imdnId has no primary key annotation here, so several
 * rows may share one imdnId.
 */
package app.group2;

import io.realm.RealmObject;

public class RoKidsParentControl extends RealmObject {

    public String imdnId;
    public String from;
    public String allowed;


    public String getImdnId() {
        return imdnId;
    }

    public void setImdnId(String id) {
        this.imdnId = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAllowed() {
        return allowed;
    }

    public void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    @Override
    public String toString() {
        return "ROKidsParentControl{" +
                "imdnId='" + imdnId + '\'' +
                ", from='" + from + '\'' +
                ", allowed='" + allowed + '\'' +
                '}';
    }
}
