/*
 * Carries a scheduled conference inside a message's user data, written and read as JSON under the
 * field names themselves. Each field has a getter and a void setter with no checks, so any value,
 * including a null uuid or a negative duration, passes through unchanged.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * A scheduled conference as it travels in a "ConfSchedule" message's user data (JSON). The
 * duration is in minutes and the start time in epoch milliseconds.
 */
@Keep
public class ImConfScheduleInfo {

    /**
     * Unlike AtInfo's "At", this has no preset value, so a sender has to call setInfoType for
     * readers to tell this user data from other kinds.
     */
    private String infoType;
    private String uuid;
    private String confNumber;
    private String title;
    private String chairmanUid;
    private String chairmanName;
    private long startTime;
    /**
     * The end of the conference follows as startTime + duration * 60000. For example, a 45-minute
     * conference that starts at 1,000,000 ms ends at 3,700,000 ms.
     */
    private int duration;
    private String password;
    /**
     * Both flags stay false when their keys are missing from the JSON, because Gson leaves the
     * field defaults in place.
     */
    private boolean chairmanVideoOpen;
    private boolean allowJoinBeforeChairman;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChairmanUid() {
        return chairmanUid;
    }

    public void setChairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
    }

    public String getChairmanName() {
        return chairmanName;
    }

    public void setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChairmanVideoOpen() {
        return chairmanVideoOpen;
    }

    public void setChairmanVideoOpen(boolean chairmanVideoOpen) {
        this.chairmanVideoOpen = chairmanVideoOpen;
    }

    public boolean isAllowJoinBeforeChairman() {
        return allowJoinBeforeChairman;
    }

    public void setAllowJoinBeforeChairman(boolean allowJoinBeforeChairman) {
        this.allowJoinBeforeChairman = allowJoinBeforeChairman;
    }
}
