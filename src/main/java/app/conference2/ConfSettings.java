/*
 * Holds one conference's settings as public fields with defaults, and applyConfig overlays values
 * from a string-keyed map onto them. Each recognized key overwrites its field, and absent keys
 * leave the field untouched. Numeric keys are parsed from strings, and some are range-checked.
 * Flag keys become true only for the exact value "1". After the scalar keys, the web-casting URI
 * is recomputed from the CDN and record fields.
 */
package app.conference2;

import android.text.TextUtils;

import java.util.Map;

public class ConfSettings {
    public String confNumber;
    public boolean requestVideo;
    public int mode;
    public String name;
    public String label;
    public int level;
    public boolean enabled;

    public String title;
    public String password;
    public String partDisplayName;
    public String partExpand;
    public String confExpand;
    public String recordParam;
    public String confMoreInfo;
    public String webCastingUri;
    public String cdnUri;
    public boolean partUploadAudio;
    public boolean partUploadVideo;

    /**
     * Stays 8 unless the map supplies a positive capacity; the same positive-only rule guards
     * maxSender's default of 16.
     */
    public int capacity = 8;
    public int maxSender = 16;
    public int defaultMemberRole;
    public int maxResolution;
    public int defaultResolution;

    public boolean allMute;
    /**
     * These two flags start true, so any map value other than "1" turns them off rather than on.
     */
    public boolean allVideo = true;
    public boolean canJoinTerminatedConf = true;
    public boolean canJoinConfBeforeChairman;
    public boolean confCloseWhenAlone;

    public boolean videoSquare;
    public boolean smoothMode;
    public boolean av1Encode;

    /**
     * maxResolution starts at 0 here, and applyConfig can only replace it with 1 or 2, so 0
     * survives whenever the map gives nothing in that range.
     */
    public ConfSettings() {
        this.password = "123456";
        this.maxResolution = 0;
        this.defaultResolution = 7;
    }

    /**
     * A null map changes nothing. Keys are applied in the order written, and every value is cast
     * to String. A non-String value throws ClassCastException, and non-numeric text for a numeric
     * key throws NumberFormatException from Integer.valueOf. Either way, keys earlier in this
     * method stay applied and later ones are skipped.
     */
    public void applyConfig(java.util.Map map) {
        if (map == null) return;

        if (map.containsKey("title")) {
            this.title = (String) map.get("title");
            ConfLog.logInfo("setConfig", "title:%s", this.title);
        }
        if (map.containsKey("password")) {
            // Only a masked placeholder is logged, never the stored value.
            this.password = (String) map.get("password");
            ConfLog.logInfo("setConfig", "password:%s", "***");
        }
        if (map.containsKey("confExpand")) {
            this.confExpand = (String) map.get("confExpand");
            ConfLog.logInfo("setConfig", "confExpand:%s", this.confExpand);
        }
        if (map.containsKey("capacity")) {
            // The value is logged before it is validated, so "0" or "-3" appears in the log but
            // keeps the previous capacity, while "12" sets it to 12.
            int val = Integer.valueOf((String) map.get("capacity"));
            ConfLog.logInfo("setConfig", "capacity:%d", val);
            if (val > 0) this.capacity = val;
        }
        if (map.containsKey("maxSender")) {
            int val = Integer.valueOf((String) map.get("maxSender"));
            ConfLog.logInfo("setConfig", "maxSender:%d", val);
            if (val > 0) this.maxSender = val;
        }
        if (map.containsKey("maxResolution")) {
            // Only 1 or 2 is accepted, and nothing is logged. For example, "3" or "0" leaves the
            // current value.
            int val = Integer.valueOf((String) map.get("maxResolution"));
            if (val > 0 && val <= 2) this.maxResolution = val;
        }
        // Flag keys are capitalized, unlike the other keys. Only the exact string "1" gives true,
        // so "true", "0" or a null value all give false.
        if (map.containsKey("VideoSquare")) {
            this.videoSquare = android.text.TextUtils.equals((String) map.get("VideoSquare"), "1");
        }
        if (map.containsKey("SmoothMode")) {
            this.smoothMode = android.text.TextUtils.equals((String) map.get("SmoothMode"), "1");
        }
        if (map.containsKey("AV1Encode")) {
            this.av1Encode = android.text.TextUtils.equals((String) map.get("AV1Encode"), "1");
        }
        if (map.containsKey("AllMute")) {
            this.allMute = android.text.TextUtils.equals((String) map.get("AllMute"), "1");
        }
        if (map.containsKey("AllVideo")) {
            this.allVideo = android.text.TextUtils.equals((String) map.get("AllVideo"), "1");
        }
        if (map.containsKey("CanJoinTerminatedConf")) {
            this.canJoinTerminatedConf = android.text.TextUtils.equals((String) map.get("CanJoinTerminatedConf"), "1");
        }
        if (map.containsKey("CanJoinConfBeforeChairman")) {
            this.canJoinConfBeforeChairman = android.text.TextUtils.equals((String) map.get("CanJoinConfBeforeChairman"), "1");
        }
        if (map.containsKey("ConfCloseWhenAlone")) {
            this.confCloseWhenAlone = android.text.TextUtils.equals((String) map.get("ConfCloseWhenAlone"), "1");
        }
        if (map.containsKey("ConfMoreInfo")) {
            this.confMoreInfo = (String) map.get("ConfMoreInfo");
            ConfLog.logInfo("setConfig", "confMoreInfo:%s", this.confMoreInfo);
        }
        if (map.containsKey("cdn")) {
            this.cdnUri = (String) map.get("cdn");
            ConfLog.logInfo("setConfig", "cdnUri:%s", this.cdnUri);
        }
        if (map.containsKey("record")) {
            this.recordParam = (String) map.get("record");
            ConfLog.logInfo("setConfig", "recordParam:%s", this.recordParam);
        }

        // Prefer the CDN address; with only recording parameters use the record placeholder
        if (!android.text.TextUtils.isEmpty(this.cdnUri)) {
            this.webCastingUri = this.cdnUri;
        } else if (!android.text.TextUtils.isEmpty(this.recordParam)) {
            this.webCastingUri = "http://record/";
        } else {
            // This reads fields, not the map, so a CDN or record value from an earlier applyConfig
            // call still counts here. With both empty (null or ""), any earlier URI is cleared.
            this.webCastingUri = null;
        }
        ConfLog.logInfo("setConfig", "webCastingUri:%s", this.webCastingUri);

        if (map.containsKey("partDisplayName")) {
            this.partDisplayName = (String) map.get("partDisplayName");
        }
        if (map.containsKey("partExpand")) {
            this.partExpand = (String) map.get("partExpand");
        }
        // No range check is applied, so any parsed integer is stored, including 0 and negatives.
        if (map.containsKey("defaultMemberRole")) {
            this.defaultMemberRole = Integer.valueOf((String) map.get("defaultMemberRole"));
            ConfLog.logInfo("setConfig", "defaultMemberRole:%d", this.defaultMemberRole);
        }
        if (map.containsKey("partUploadAudio")) {
            this.partUploadAudio = android.text.TextUtils.equals((String) map.get("partUploadAudio"), "1");
        }
        if (map.containsKey("partUploadVideo")) {
            this.partUploadVideo = android.text.TextUtils.equals((String) map.get("partUploadVideo"), "1");
        }
    }
}
