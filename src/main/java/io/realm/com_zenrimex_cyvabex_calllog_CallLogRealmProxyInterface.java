/*
 * Declares the realmGet$/realmSet$ pair for each stored field of the call log model. The model
 * implements this interface, so a field's name and type must change here together with the model.
 * The ids and counters (logId, msgId, sequence, state, readState, parentalControl) are 32-bit
 * ints, while timestamp, lastUpdate and duration are longs, and incoming is a boolean.
 */
package io.realm;

import app.calllog2.CallLogHolder;
import app.group2.RoKidsFriendControl;
import app.group2.RoKidsParentControl;
import app.group2.RoKidsSetting;

/**
 * What Realm's annotation processor generates for com.zenrimex.cyvabex.calllog.CallLog (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface com_zenrimex_cyvabex_calllog_CallLogRealmProxyInterface {
    int realmGet$readState();
    void realmSet$readState(int value);
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$extraData();
    void realmSet$extraData(String value);
    /**
     * extraInfo, attachment and mediaInfo are typed RoKidsFriendControl, RoKidsParentControl and
     * RoKidsSetting. Their names don't match the names of their declared types, so go by the
     * declared type.
     */
    RoKidsFriendControl realmGet$extraInfo();
    void realmSet$extraInfo(RoKidsFriendControl value);
    String realmGet$mediaDetail();
    void realmSet$mediaDetail(String value);
    String realmGet$sourceType();
    void realmSet$sourceType(String value);
    int realmGet$logId();
    void realmSet$logId(int value);
    String realmGet$senderUid();
    void realmSet$senderUid(String value);
    /**
     * detailObject is a raw RealmList, so its element type is not checked here.
     */
    RealmList realmGet$detailObject();
    void realmSet$detailObject(RealmList value);
    int realmGet$sequence();
    void realmSet$sequence(int value);
    RoKidsParentControl realmGet$attachment();
    void realmSet$attachment(RoKidsParentControl value);
    int realmGet$msgId();
    void realmSet$msgId(int value);
    String realmGet$avatarUrl();
    void realmSet$avatarUrl(String value);
    String realmGet$name();
    void realmSet$name(String value);
    /**
     * sessionInfo links a CallLogHolder, whose own callLog field links back to a CallLog. Code
     * that follows links recursively can therefore come back to a call log it has already visited.
     */
    CallLogHolder realmGet$sessionInfo();
    void realmSet$sessionInfo(CallLogHolder value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    RoKidsSetting realmGet$mediaInfo();
    void realmSet$mediaInfo(RoKidsSetting value);
    int realmGet$parentalControl();
    void realmSet$parentalControl(int value);
    String realmGet$userData();
    void realmSet$userData(String value);
    String realmGet$type();
    void realmSet$type(String value);
    String realmGet$senderName();
    void realmSet$senderName(String value);
    long realmGet$duration();
    void realmSet$duration(long value);
    String realmGet$displayName();
    void realmSet$displayName(String value);
    boolean realmGet$incoming();
    void realmSet$incoming(boolean value);
    int realmGet$state();
    void realmSet$state(int value);
    String realmGet$imdnId();
    void realmSet$imdnId(String value);
    long realmGet$lastUpdate();
    void realmSet$lastUpdate(long value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$serverCallId();
    void realmSet$serverCallId(String value);
}
