/*
 * Holds the details of an incoming call: caller name and uid, a server call id, two Mtc keys and a
 * nested UserData with a call time and a call type. Most setters return this so values can be set
 * in one chain.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
@SuppressWarnings(value = {"CanBeFinal", "MissingLanguageProperty", "AssignmentToMemberFromMethod"})
public class CallIncomingInfo {

    private String callerName;
    private String callerUid;
    private String serverCallId;
    private String MtcUserDataKey;
    // Starts at -1, so getMtcCallIdKey returns -1 until a value is set.
    private int MtcCallIdKey = -1;
    // Null until setUserData is called; check it before reading its keys.
    private UserData userData;

    public String getCallerName() {
        return callerName;
    }

    public String getCallerUid() {
        return callerUid;
    }

    public int getMtcCallIdKey() {
        return MtcCallIdKey;
    }

    public String getMtcUserDataKey() {
        return MtcUserDataKey;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public UserData getUserData() {
        return userData;
    }

    public CallIncomingInfo setCallerName(String callerName) {
        this.callerName = callerName;
        return this;
    }

    public CallIncomingInfo setCallerUid(String callerUid) {
        this.callerUid = callerUid;
        return this;
    }

    public CallIncomingInfo setMtcCallIdKey(int mtcCallIdKey) {
        MtcCallIdKey = mtcCallIdKey;
        return this;
    }

    // Unlike the other setters this returns void, so it must come last in a chain or stand alone.
    public void setMtcUserDataKey(String mtcUserDataKey) {
        MtcUserDataKey = mtcUserDataKey;
    }

    public CallIncomingInfo setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
        return this;
    }

    public CallIncomingInfo setUserData(UserData userData) {
        this.userData = userData;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the two Mtc keys are printed; caller name, uid, server call id and userData are
        // left out.
        return "CallIncomingInfo{" +
                "MtcCallIdKey=" + MtcCallIdKey +
                ", MtcUserDataKey='" + MtcUserDataKey + '\'' +
                '}';
    }

    // Call time and call type of the call, with setters that return this like the outer class.
    @Keep
    @SuppressWarnings(value = "MissingLanguageProperty")
    public static class UserData {
        /**
         * Reads 0 until setCallTimeKey is called.
         */
        private long call_time_key;
        /**
         * Reads 0 until setCallTypeKey is called.
         */
        private int call_type_key = 0;

        public long getCallTimeKey() {
            return call_time_key;
        }

        public int getCallTypeKey() {
            return call_type_key;
        }

        public UserData setCallTimeKey(long callTimeKey) {
            call_time_key = callTimeKey;
            return this;
        }

        public UserData setCallTypeKey(int callTypeKey) {
            call_type_key = callTypeKey;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "UserData{" +
                    "call_time_key=" + call_time_key +
                    ", call_type_key=" + call_type_key +
                    '}';
        }
    }
}
