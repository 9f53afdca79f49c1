/*
 * Holds the state shared by a call or conference session: a generated id, a start time, and an
 * index that selects which of two activity classes shows the session. SessionActivity.createIntent
 * asks getActivityClass for its target class. The first such call fixes activityIndex for the rest
 * of the session. The three fields are written to a Parcel and read back in the same order.
 */
package com.zenrimex.cyvabex.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.CallActivityB;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.conf.ConfActivityA;
import com.zenrimex.cyvabex.conf.ConfActivityB;

import app.group.CallController;
import app.group.ConfManager;
import app.group.SessionManager;

public class JTSession implements Parcelable {

    public int sessionId = SessionManager.generateId();
    /**
     * -1 means no index has been chosen yet. getActivityClass replaces it on its first run, and
     * nothing shown here sets it back to -1.
     */
    public int activityIndex = -1;
    public long startTime;

    public JTSession() {
    }

    public Class getActivityClass() {
        boolean isCall = this instanceof JTCall;
        // Only the first call chooses an index. When another call or conference is current, this
        // session takes that session's index plus one, which flips the parity so it opens in the
        // other activity class. For example, a current index of 2 gives 3, and 3 picks
        // CallActivityB.
        if (activityIndex == -1) {
            if (isCall) {
                if (CallController.getInstance().hasActiveCall(false)) {
                    activityIndex = CallController.getInstance().getCurrentCall()
                            .getActivityIndex() + 1;
                } else {
                    activityIndex = SessionManager.getCallActivityMode();
                }
            } else {
                if (ConfManager.getInstance().hasOtherConf(false)) {
                    activityIndex = ConfManager.getInstance().getCurrentConf().getActivityIndex() + 1;
                } else {
                    activityIndex = SessionManager.getConfActivityMode();
                }
            }
        }
        // Even indexes pick the A activity and odd indexes pick B, for calls and conferences
        // alike.
        if (isCall) {
            return activityIndex % 2 == 0 ? CallActivityA.class : CallActivityB.class;
        } else {
            return activityIndex % 2 == 0 ? ConfActivityA.class : ConfActivityB.class;
        }
    }

    public final int getSessionId() {
        return sessionId;
    }

    public int getActivityIndex() {
        return activityIndex;
    }

    public final long getStartTime() {
        return startTime;
    }

    /**
     * The base returns false. SessionActivity.onKeyDown stops ringing on volume keys only when
     * this returns true.
     */
    public boolean isVideoSession() {
        return false;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "JTSession{" + "id=" + sessionId + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor: int, long, int.
        dest.writeInt(this.sessionId);
        dest.writeLong(this.startTime);
        dest.writeInt(this.activityIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JTSession(Parcel in) {
        // The sessionId field initializer still runs before this body, so a fresh id is generated
        // and then overwritten by the parcelled one.
        this.sessionId = in.readInt();
        this.startTime = in.readLong();
        this.activityIndex = in.readInt();
    }

    public static final Parcelable.Creator<JTSession> CREATOR = new Parcelable.Creator<JTSession>() {
        @Override
        public JTSession createFromParcel(Parcel source) {
            return new JTSession(source);
        }

        @Override
        public JTSession[] newArray(int size) {
            return new JTSession[size];
        }
    };
}
