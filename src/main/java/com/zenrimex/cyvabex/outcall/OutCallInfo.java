package com.zenrimex.cyvabex.outcall;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.session.JTSession;

/**
 * A call to a phone number: whom it goes to, where it was started from, the conference the SDK
 * carries it in, and what its screen shows (state, fixed duration text, reconnecting, mute).
 * States as OutCallPanel reads them: 1 dialing, 2 to 7 connected, 8 ended without connecting.
 */
public class OutCallInfo extends JTSession {

    private final Person person;
    private final String from;
    private final String fromPage;
    private final String suffix;
    private final String fromPhone;
    private int confId = MtcConstants.ZMAXUINT;
    private int state;
    private String duration = "";
    private boolean reconnecting;
    private boolean muted;

    public OutCallInfo(Person person, String from, String fromPage, String suffix, String fromPhone) {
        this.person = person;
        this.from = from;
        this.fromPage = fromPage;
        this.suffix = suffix;
        this.fromPhone = fromPhone;
    }

    public Person getPerson() {
        return person;
    }

    /** The number called: the person's phone, else the account the person was created with. */
    public String getPhone() {
        return TextUtils.isEmpty(person.getDisplayPhone()) ? person.getUid() : person.getDisplayPhone();
    }

    public String getName() {
        return TextUtils.isEmpty(person.getDisplayName()) ? getPhone() : person.getDisplayName();
    }

    public String getFrom() {
        return from;
    }

    public String getFromPage() {
        return fromPage;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Connected: the phone answered and the call runs. */
    public boolean isConnected() {
        return state >= 2 && state <= 7;
    }

    @Override
    public String toString() {
        return "OutCallInfo{id=" + sessionId + ", confId=" + confId + ", state=" + state + '}';
    }
}
