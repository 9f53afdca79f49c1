/*
 * Summarizes one conference query result (id, number, creator, video flag, remark and ordered
 * participants) and passes it between components as a Parcelable. The engine-facing constructor
 * maps ConferenceInfo fields into id, name and subject, and reads the video flag from the JSON in
 * the conference's expand field. It then converts each MemberInfo into a ConfParticipant, putting
 * the chairman first and the local user next. The source ConferenceInfo and member list are kept
 * only in memory; parcelling carries the derived fields and the participants.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.bean.ConfExtraInfo;

import app.conference2.ConferenceInfo;
import app.conference2.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import json.JsonParser;

public class ConfQuery implements Parcelable {

    public String id;
    public String name;
    public String subject;
    public boolean video;
    public String remark;
    /**
     * Starts empty so the engine constructor can insert into it; the Parcel constructor replaces
     * it with the unparcelled list.
     */
    public List<ConfParticipant> participants = new ArrayList<>();
    /** The conference and members a query result was built from; they are not parcelled. */
    public transient ConferenceInfo conference;
    public transient List<MemberInfo> members = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public List<ConfParticipant> getParticipants() {
        return participants;
    }

    public String getRemark() {
        return remark;
    }

    public String getId() {
        return id;
    }

    public boolean isVideo() {
        return video;
    }

    // The callers' names: the id is the conference uid (a group's id for a group conference), the
    // name its number, the subject its creator (the chairman).

    public String getUid() {
        return id;
    }

    public String getServerGroupId() {
        return id;
    }

    public String getNumber() {
        return name;
    }

    public String getConfNumber() {
        return name;
    }

    public String getChairmanUid() {
        return subject;
    }

    public ConferenceInfo getConference() {
        return conference;
    }

    public List<MemberInfo> getMembers() {
        return members;
    }

    public ConfQuery setName(String name) {
        this.name = name;
        return this;
    }

    public ConfQuery setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match ConfQuery(Parcel); each participant is written through
        // ConfParticipant.writeToParcel.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.subject);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.participants);
        dest.writeString(this.remark);
    }

    public ConfQuery() {
    }

    public ConfQuery(Parcel in) {
        // After unparcelling, conference is null and members is the empty list from its field
        // initializer, because neither is written.
        this.id = in.readString();
        this.name = in.readString();
        this.subject = in.readString();
        this.video = in.readByte() != 0;
        this.participants = in.createTypedArrayList(ConfParticipant.CREATOR);
        this.remark = in.readString();
    }

    public static final Parcelable.Creator<ConfQuery> CREATOR = new Parcelable.Creator<ConfQuery>() {
        @Override
        public ConfQuery createFromParcel(Parcel source) {
            return new ConfQuery(source);
        }

        @Override
        public ConfQuery[] newArray(int size) {
            return new ConfQuery[size];
        }
    };

    /**
     * Both arguments must be non-null, since the conference getters are called and the member list
     * is iterated.
     */
    public ConfQuery(ConferenceInfo conferenceInfo, List<MemberInfo> members) {
        this.conference = conferenceInfo;
        this.members = members;
        this.id = conferenceInfo.getTitle();
        this.name = conferenceInfo.getConfId();
        this.subject = conferenceInfo.getCreateUserIdentity();
        // video stays false when the parse yields null.
        ConfExtraInfo confExtraInfo = JsonParser.fromJson(conferenceInfo.getConfExpand(), ConfExtraInfo.class);
        if (confExtraInfo != null) {
            this.video = confExtraInfo.isVideo();
        }
        // Chairman goes first, the local user right after the chairman
        int chairmanIndex = -1;
        // chairmanIndex stays -1 until the first chairman is seen, then becomes 0.
        for (MemberInfo member : members) {
            ConfParticipant confParticipant = ConfParticipant.fromInfo(member);
            if (confParticipant.isChairman()) {
                chairmanIndex = 0;
            }
            if (confParticipant.isChairman()) {
                participants.add(0, confParticipant);
            } else if (confParticipant.isCamera()) {
                // Example: if the local user arrives before any chairman, it goes in at index 0,
                // and a later chairman inserted at 0 pushes it to 1. If the chairman arrived
                // first, the local user goes straight in at index 1.
                participants.add(chairmanIndex + 1, confParticipant);
            } else {
                // All other members keep their arrival order after the chairman and local user.
                participants.add(confParticipant);
            }
        }
    }
}
