/*
 * Realm row of seven string fields, account, group and device ids, note, time limit, schedule and
 * state, with a getter and setter for each. It declares no primary key and no toString, so nothing
 * in this class stops several rows for one account.
 */
package app.group2;

import io.realm.RealmObject;

public class RoKidsSetting extends RealmObject {
    public String accountId;
    public String groupId;
    public String deviceId;
    public String note;
    /**
     * Time limit and schedule are held as plain strings; this class neither parses nor checks
     * their contents, so any format is accepted.
     */
    public String timeLimit;
    public String schedule;
    public String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String id) {
        this.accountId = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String limit) {
        this.timeLimit = limit;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }
}
