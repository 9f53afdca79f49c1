/*
 * Holds one conference member's identity and media state (chairman, joined, audio, mute, speaking
 * and video flags) and carries it between Android components as a Parcelable. Factory methods
 * build it from an engine MemberInfo, from a Person, or for the signed-in user. The info-based
 * path can swap the bare Person for a richer one looked up in the Realm store. Setters return this
 * so they can be chained. setVideo derives renderId from the camera flag and the info, so both
 * must be set before it is called. Equality and hashing depend only on the Person.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.conference2.MemberInfo;

import app.friend2.FriendOps;

import io.realm.Realm;

import app.util2.MtcUserUtils;

public class ConfParticipant implements Parcelable {

    public Person person;
    public boolean chairman = false;
    public boolean joined = false;
    public boolean video = false;
    public boolean audio = true;
    public boolean mute = false;
    public boolean speaking = false;
    /**
     * True marks the signed-in user; the factories set it by comparing the profile's user id with
     * the member's identity.
     */
    public boolean camera;
    /**
     * Derived by setVideo rather than set directly; null whenever video is off.
     */
    public String renderId;
    public int pictureSize = 0;
    /**
     * Set only through setIndex; neither the factories nor the parcel code touch it.
     */
    public int index;
    public MemberInfo info;

    public ConfParticipant(Person person) {
        this.person = person;
    }

    /**
     * Starts from fromInfo, then replaces the Person. For a uid that MtcUserUtils.isReservedDashId
     * accepts, it uses the ServerMember row whose id is ServerMember.joinKey of the uid and the
     * member identity. For any other uid, it uses the friend FriendOps.findOrCreateFriend returns
     * for the info-built Person. When the chosen lookup gives null, the Person built from the
     * info's identity and name stays.
     */
    public static ConfParticipant from(Realm realm, String uid, MemberInfo info) {
        ConfParticipant participant = fromInfo(info);
        if (MtcUserUtils.isReservedDashId(uid)) {
            ServerMember serverMember = realm.where(ServerMember.class).equalTo("id", ServerMember.joinKey(uid, info.getUserIdentity())).findFirst();
            if (serverMember != null) {
                participant.setPerson(Person.fromServerMember(serverMember));
            }
        } else {
            ServerFriend friend = FriendOps.findOrCreateFriend(realm, participant.getPerson());
            if (friend != null) {
                participant.setPerson(Person.fromServerFriend(friend));
            }
        }
        return participant;
    }

    public static ConfParticipant fromInfo(MemberInfo info) {
        // The Person starts with a null first argument and takes only the identity and display
        // name from the engine record.
        Person person = Person.create(null, info.getUserIdentity(), info.getName());
        // setInfo and setCamera run in this chain before setVideo below, which reads both to
        // choose renderId.
        ConfParticipant participant = new ConfParticipant(person)
                .setInfo(info)
                .setChairman(info.isChairman())
                .setMute(info.isMuted())
                .setSpeaking(ConfParticipant.isMultiParty(info.getVolumeLevel()))
                .setJoined(info.isJoined())
                .setCamera(TextUtils.equals(JTProfileManager.getInstance().getUserId(), info.getUserIdentity())
                );
        // The local user takes the media state only once joined
        if (participant.isJoined() || !participant.isCamera()) {
            // When this branch is skipped, a local user who has not joined keeps the field
            // defaults: video off, audio on.
            participant.setVideo(info.isVideo()).setAudio(info.isAudio());
        }
        return participant;
    }

    /**
     * The Person comes from the current profile, and info stays null. Because setVideo checks
     * camera before info, a later setVideo(true) still yields the camera render id.
     */
    public static ConfParticipant createSelf() {
        return new ConfParticipant(Person.fromServerFriend(JTProfileManager.getInstance().toServerFriend()))
                .setCamera(true);
    }

    /**
     * camera is true only when the person's uid equals the profile user id; TextUtils.equals also
     * counts two nulls as equal.
     */
    public static ConfParticipant of(Person person) {
        return new ConfParticipant(person)
                .setCamera(TextUtils.equals(JTProfileManager.getInstance().getUserId(), person.getUid()));
    }

    /**
     * Any volume level above 1 counts as speaking: 2 gives true, while 1 or 0 gives false.
     */
    public static boolean isMultiParty(int volumeLevel) {
        return volumeLevel > 1;
    }

    /**
     * renderId follows four cases. Video off gives null. Video on for the local user gives the
     * camera id. Video on for a remote member with info gives info.getUri(). Video on with no info
     * gives null. For example, setVideo(true) on a remote member whose info is set yields that
     * info's uri.
     */
    public ConfParticipant setVideo(boolean video) {
        this.video = video;
        if (!video) {
            renderId = null;
        } else if (camera) {
            // The local user renders straight from the camera
            renderId = "JTCamera@";
        } else if (info == null) {
            // Without a MemberInfo there is no stream uri to render.
            renderId = null;
        } else {
            renderId = info.getUri();
        }
        return this;
    }

    public ConfParticipant setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
        return this;
    }


    public ConfParticipant setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public ConfParticipant setSpeaking(boolean speaking) {
        this.speaking = speaking;
        return this;
    }

    public ConfParticipant setChairman(boolean chairman) {
        this.chairman = chairman;
        return this;
    }

    public ConfParticipant setInfo(MemberInfo info) {
        this.info = info;
        return this;
    }

    public ConfParticipant setJoined(boolean joined) {
        this.joined = joined;
        return this;
    }

    public ConfParticipant setAudio(boolean audio) {
        this.audio = audio;
        return this;
    }

    public ConfParticipant setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public MemberInfo getMember() {
        return info;
    }

    public Person getPerson() {
        return person;
    }

    public boolean isChairman() {
        return chairman;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isMute() {
        return mute;
    }

    public String getRenderId() {
        return renderId;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public boolean isCamera() {
        return camera;
    }

    @Override
    public String toString() {
        return "ConfParticipant{" +
                "person=" + person +
                ", isChairman=" + chairman +
                ", isJoined=" + joined +
                ", isVideo=" + video +
                ", isAudio=" + audio +
                ", isMute=" + mute +
                ", isSpeaking=" + speaking +
                ", renderId='" + renderId + '\'' +
                ", pictureSize=" + pictureSize +
                '}';
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * True when either the mute flag is set or audio is off; for example, mute false with audio
     * false still gives true.
     */
    public boolean isMutedOrSilent() {
        return mute || !audio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an object of exactly this class can match; a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        ConfParticipant that = (ConfParticipant) o;

        // Media and role state are ignored, so a list lookup finds a member whatever its flags.
        // This side's person must be non-null.
        return person.equals(that.person);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, keeping the two consistent.
        return person.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly. info,
        // index, scAccessOn, audioSender, status and viewMode are not written, so they come back
        // with their field defaults.
        dest.writeParcelable(this.person, flags);
        dest.writeByte(this.chairman ? (byte) 1 : (byte) 0);
        dest.writeByte(this.joined ? (byte) 1 : (byte) 0);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
        dest.writeByte(this.audio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speaking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.camera ? (byte) 1 : (byte) 0);
        dest.writeString(this.renderId);
        dest.writeInt(this.pictureSize);
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    // The names ConfInfo and ConfManager use for the members above: self is the camera flag (the
    // signed-in user), member is the info, mic on is audio on (flag 2 for both), owner and inviter are the chairman.

    public boolean scAccessOn;
    /**
     * Defaults to true, which an unparcelled instance also gets, since this field is not written.
     */
    public boolean audioSender = true;
    public int status;
    public int viewMode;

    /** Role 2 is the audience role, which the engine gives no audio or video. */
    public static boolean isAudioSenderRole(int role) {
        // Every role other than 2 is a sender.
        return role != 2;
    }

    public Person toJTPerson() {
        // Hands back Person.copyOf of the person rather than the field itself.
        return Person.copyOf(person);
    }

    public boolean isSelf() {
        return camera;
    }

    public ConfParticipant setSelf(boolean self) {
        return setCamera(self);
    }

    public ConfParticipant setMember(MemberInfo member) {
        return setInfo(member);
    }

    public boolean isVideoOn() {
        return isVideo();
    }

    public ConfParticipant setVideoOn(boolean videoOn) {
        return setVideo(videoOn);
    }

    public boolean isAudioOn() {
        return isAudio();
    }

    public ConfParticipant setAudioOn(boolean audioOn) {
        return setAudio(audioOn);
    }

    public boolean isMicOn() {
        return isAudio();
    }

    public ConfParticipant setMicOn(boolean micOn) {
        return setAudio(micOn);
    }

    public ConfParticipant setOwner(boolean owner) {
        return setChairman(owner);
    }

    public boolean isInviter() {
        return chairman;
    }

    public boolean isHost() {
        return chairman;
    }

    public boolean isScAccessOn() {
        return scAccessOn;
    }

    public ConfParticipant setScAccessOn(boolean scAccessOn) {
        this.scAccessOn = scAccessOn;
        return this;
    }

    public boolean isAudioSender() {
        return audioSender;
    }

    public ConfParticipant setAudioSender(boolean audioSender) {
        this.audioSender = audioSender;
        return this;
    }

    public ConfParticipant setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public ConfParticipant(Parcel in) {
        // Reads the person, then seven flag bytes in the same order they were written (any nonzero
        // byte is true), then renderId and pictureSize.
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.chairman = in.readByte() != 0;
        this.joined = in.readByte() != 0;
        this.video = in.readByte() != 0;
        this.audio = in.readByte() != 0;
        this.mute = in.readByte() != 0;
        this.speaking = in.readByte() != 0;
        this.camera = in.readByte() != 0;
        this.renderId = in.readString();
        this.pictureSize = in.readInt();
    }

    /**
     * Android needs this field to rebuild instances; ConfQuery's createTypedArrayList also uses it
     * for its participant list.
     */
    public static final Creator<ConfParticipant> CREATOR = new Creator<ConfParticipant>() {
        @Override
        public ConfParticipant createFromParcel(Parcel source) {
            return new ConfParticipant(source);
        }

        @Override
        public ConfParticipant[] newArray(int size) {
            return new ConfParticipant[size];
        }
    };
}
