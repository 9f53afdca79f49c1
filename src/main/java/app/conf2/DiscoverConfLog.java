package app.conf2;

import android.text.TextUtils;

import io.realm.a2_2;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Each field has a short-named override plus readX/writeX wrappers. The wrappers and toString go
 * through the overrides, never the fields directly.
 */
public class DiscoverConfLog extends RealmObject implements
        a2_2 {

    public String logId;
    public String confNumber;
    public long createTime;
    public String creatorUid;
    public String creatorName;
    public String chairmanUid;
    public String chairmanName;
    public int status;

    public DiscoverConfLog() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Format is conf#<uid>#<createTime>; for example, uid "u1" and createTime 1700 give
     * "conf#u1#1700".
     */
    public static String buildLogId(String uid, long createTime) {
        return "conf" + "#" + uid + "#" + createTime;
    }

    /**
     * Same conf#<uid>#<x> layout as buildLogId, with the conference number as the last segment.
     */
    public static String buildLogIdWithNumber(String uid, String number) {
        return "conf" + "#" + uid + "#" + number;
    }

    /**
     * Returns the third '#'-separated segment. That is the createTime for ids from buildLogId and
     * the number for ids from buildLogIdWithNumber; for example, "conf#u1#123" gives "123". A
     * null, empty or non-conf id gives "".
     */
    public static String extractConfNumber(String logId) {
        if (TextUtils.isEmpty(logId)) {
            return "";
        }
        if (!isConfLogId(logId)) {
            return "";
        }
        return logId.split("#")[2];
    }

    public static boolean isConfLogId(String logId) {
        if (TextUtils.isEmpty(logId)) {
            return false;
        }
        // Only the case-sensitive "conf#" prefix is checked; the remaining segments are not
        // examined.
        if (logId.startsWith("conf#")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int C() {
        return status;
    }

    @Override
    public void D(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String H3() {
        return creatorUid;
    }

    @Override
    public void I5(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    @Override
    public String O0() {
        return confNumber;
    }

    @Override
    public long Q() {
        return createTime;
    }

    @Override
    public void Q0(String chairmanUid) {
        this.chairmanUid = chairmanUid;
    }

    @Override
    public void W(int status) {
        this.status = status;
    }

    @Override
    public void Z(String confNumber) {
        this.confNumber = confNumber;
    }

    @Override
    public String i3() {
        return creatorName;
    }

    @Override
    public String k() {
        return logId;
    }

    @Override
    public String p0() {
        return chairmanUid;
    }

    @Override
    public String v0() {
        return chairmanName;
    }

    @Override
    public void z(String logId) {
        this.logId = logId;
    }

    @Override
    public void z3(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public void i0(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    @Override
    public String toString() {
        // Reads through the accessors rather than the fields, so it shows what the overrides
        // return.
        return "JTDiscoverConfLog{" +
                "id='" + k() + '\'' +
                ", confNumber='" + O0() + '\'' +
                ", createTime=" + Q() +
                ", creatorUid='" + H3() + '\'' +
                ", creatorName='" + i3() + '\'' +
                ", chairmanUid='" + p0() + '\'' +
                ", chairmanName='" + v0() + '\'' +
                ", status=" + C() +
                '}';
    }

    public void writeLogId(String value) {
        z(value);
    }

    public void writeChairmanUid(String value) {
        Q0(value);
    }

    public int readStatus() {
        return C();
    }

    public void writeConfNumber(String value) {
        Z(value);
    }

    public String readCreatorName() {
        return i3();
    }

    public String readCreatorUid() {
        return H3();
    }

    public void writeCreateTime(long value) {
        D(value);
    }

    public String readLogId() {
        return k();
    }

    public long readCreateTime() {
        return Q();
    }

    public String readChairmanName() {
        return v0();
    }

    public void writeCreatorUid(String value) {
        I5(value);
    }

    public void writeCreatorName(String value) {
        z3(value);
    }

    public String readConfNumber() {
        return O0();
    }

    public String readChairmanUid() {
        return p0();
    }

    public void writeChairmanName(String value) {
        i0(value);
    }

    public void writeStatus(int value) {
        W(value);
    }
}
