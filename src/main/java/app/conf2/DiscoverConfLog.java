/*
 * Persists one conference log entry as a Realm object and provides static helpers that build and
 * parse its '#'-separated ids of the form conf#<uid>#<x>, where x is either a creation time or a
 * conference number. isConfLogId only checks the "conf#" prefix; toUuid and extractConfNumber
 * split on '#' and return the second and third segments. Field access goes through the
 * realmGet$/realmSet$ accessors, which a generated Realm proxy subclass overrides to reach the
 * stored object, so toString and the read/write wrappers call those accessors rather than the
 * fields.
 */
package app.conf2;

import android.text.TextUtils;

import io.realm.app_conf2_DiscoverConfLogRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DiscoverConfLog extends RealmObject implements
        app_conf2_DiscoverConfLogRealmProxyInterface {

    public String logId;
    public String confNumber;
    public long createTime;
    public String creatorUid;
    public String creatorName;
    public String chairmanUid;
    public String chairmanName;
    public int status;

    /**
     * Plain instances made with new are unmanaged and skip the branch; only a proxy instance has
     * its object context injected here.
     */
    public DiscoverConfLog() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds an id whose third segment is a time, e.g. uid "u1" and createTime 1700 give
     * "conf#u1#1700", so extractConfNumber on it returns "1700" rather than a conference number.
     */
    public static String buildLogId(String uid, long createTime) {
        return "conf" + "#" + uid + "#" + createTime;
    }

    /**
     * Builds an id such as "conf#u1#8123", from which extractConfNumber returns "8123" and toUuid
     * returns "u1".
     */
    public static String buildLogIdWithNumber(String uid, String number) {
        return "conf" + "#" + uid + "#" + number;
    }

    /**
     * A null, empty or non-conf id gives "" instead of a number.
     */
    public static String extractConfNumber(String logId) {
        if (TextUtils.isEmpty(logId)) {
            return "";
        }
        if (!isConfLogId(logId)) {
            return "";
        }
        // Index 2 is the segment after the uid, e.g. "conf#u1#8123".split("#") gives ["conf",
        // "u1", "8123"].
        return logId.split("#")[2];
    }

    /**
     * Returns the second '#'-separated segment of a conf log id, the uid of conf#<uid>#<x>: the
     * scheduled conference's uuid for the id of its conversation. A null, empty or non-conf id
     * gives "".
     */
    public static String toUuid(String logId) {
        if (!isConfLogId(logId)) {
            return "";
        }
        return logId.split("#")[1];
    }

    /**
     * A conference's conversation and call logs carry its conf log id as their uid.
     */
    public static boolean isConfUid(String uid) {
        return isConfLogId(uid);
    }

    /**
     * Null or empty ids return false before the prefix test, so every caller above may pass null.
     */
    public static boolean isConfLogId(String logId) {
        if (TextUtils.isEmpty(logId)) {
            return false;
        }
        // Only the prefix is checked, so any id beginning "conf#" is accepted whatever follows.
        if (logId.startsWith("conf#")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String realmGet$creatorUid() {
        return creatorUid;
    }

    @Override
    public void realmSet$creatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    @Override
    public String realmGet$confNumber() {
        return confNumber;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public void realmSet$chairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$confNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    @Override
    public String realmGet$creatorName() {
        return creatorName;
    }

    @Override
    public String realmGet$logId() {
        return logId;
    }

    @Override
    public String realmGet$chairmanUid() {
        return chairmanUid;
    }

    @Override
    public String realmGet$chairmanName() {
        return chairmanName;
    }

    @Override
    public void realmSet$logId(String logId) {
        this.logId = logId;
    }

    @Override
    public void realmSet$creatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public void realmSet$chairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    /**
     * Each value is read through its accessor so that a managed instance prints its stored values,
     * not the unused proxy fields.
     */
    @Override
    public String toString() {
        return "JTDiscoverConfLog{" +
                "id='" + realmGet$logId() + '\'' +
                ", confNumber='" + realmGet$confNumber() + '\'' +
                ", createTime=" + realmGet$createTime() +
                ", creatorUid='" + realmGet$creatorUid() + '\'' +
                ", creatorName='" + realmGet$creatorName() + '\'' +
                ", chairmanUid='" + realmGet$chairmanUid() + '\'' +
                ", chairmanName='" + realmGet$chairmanName() + '\'' +
                ", status=" + realmGet$status() +
                '}';
    }

    /**
     * The read and write wrappers below each delegate to the matching accessor, so callers get
     * stored values on both managed and unmanaged instances.
     */
    public void writeLogId(String value) {
        realmSet$logId(value);
    }

    public void writeChairmanUid(String value) {
        realmSet$chairmanUid(value);
    }

    public int readStatus() {
        return realmGet$status();
    }

    public void writeConfNumber(String value) {
        realmSet$confNumber(value);
    }

    public String readCreatorName() {
        return realmGet$creatorName();
    }

    public String readCreatorUid() {
        return realmGet$creatorUid();
    }

    public void writeCreateTime(long value) {
        realmSet$createTime(value);
    }

    public String readLogId() {
        return realmGet$logId();
    }

    public long readCreateTime() {
        return realmGet$createTime();
    }

    public String readChairmanName() {
        return realmGet$chairmanName();
    }

    public void writeCreatorUid(String value) {
        realmSet$creatorUid(value);
    }

    public void writeCreatorName(String value) {
        realmSet$creatorName(value);
    }

    public String readConfNumber() {
        return realmGet$confNumber();
    }

    public String readChairmanUid() {
        return realmGet$chairmanUid();
    }

    public void writeChairmanName(String value) {
        realmSet$chairmanName(value);
    }

    public void writeStatus(int value) {
        realmSet$status(value);
    }
}
