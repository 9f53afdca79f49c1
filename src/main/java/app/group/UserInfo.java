/*
 * Holds a user's profile as public mutable fields, with plain getters and setters that store any
 * value, null included, without checks. Unset strings are null and unset numbers are 0. toString
 * renders the fields for logging, and two static methods map numeric gender and session-status
 * values.
 */
package app.group;

public class UserInfo {

    public String uid;
    public String nickName;
    public long birthday;
    public String gender;
    /**
     * Also returned by getAvatarUrl, so that getter and getAvatarLarge always agree.
     */
    public String avatarLarge;
    public String version;
    public String loginCountry;
    public String cyvaBexId;
    public String suspect;
    /**
     * toString prints this number inside quotes, unlike the other numeric fields.
     */
    public long banEndTime;
    public String packageName;
    public String outPhone;

    /**
     * 已绑定的家长移动电话号码
     */
    public String parentPhone;

    public long familyDue;

    public long premiumDue;

    /**
     * Read and written by both the kisPremiumDue and the kidsPremiumDue accessor pairs, so a value
     * set through either pair is seen by both.
     */
    public long kisPremiumDue;

    public String sessionsStatus;
    /**
     * verifiedCode and updateTime have getters but no setters here, so they change only through
     * the public fields.
     */
    public String verifiedCode;
    public long updateTime;

    public int requireOrgInvite;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLoginCountry(String loginCountry) {
        this.loginCountry = loginCountry;
    }


    @Override
    public String toString() {
        // The output is prefixed MtcUserInfo and covers every field except verifiedCode and
        // updateTime. Null strings appear quoted, so an empty object prints uid='null',
        // birthday=0.
        return "MtcUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", birthday=" + birthday +
                ", gender='" + gender + '\'' +
                ", avatarLarge='" + avatarLarge + '\'' +
                ", version='" + version + '\'' +
                ", loginCountry='" + loginCountry + '\'' +
                ", cyvaBexId='" + cyvaBexId + '\'' +
                ", suspect='" + suspect + '\'' +
                ", banEndTime='" + banEndTime + '\'' +
                ", packageName='" + packageName + '\'' +
                ", outPhone='" + outPhone + '\'' +
                ", parentPhone='" + parentPhone + '\'' +
                ", familyDue=" + familyDue +
                ", premiumDue=" + premiumDue +
                ", kisPremiumDue=" + kisPremiumDue +
                ", sessionsStatus='" + sessionsStatus + '\'' +
                ", requireOrgInvite=" + requireOrgInvite +
                '}';
    }

    // Converts an app gender value to the code used by MTC
    public static int toGenderCode(int gender) {
        // 0 maps to 3 and 2 maps to 1; every other value, such as 1 or -1, maps to 2. The gender
        // field is a String, so callers must convert it to an int before calling.
        int g;
        switch (gender) {
            case 0:
                g = 3;
                break;
            case 2:
                g = 1;
                break;
            default:
                g = 2;
        }
        return g;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getVersion() {
        return version;
    }

    public String getLoginCountry() {
        return loginCountry;
    }

    public String getCyvaBexId() {
        return cyvaBexId;
    }

    public void setCyvaBexId(String cyvaBexId) {
        this.cyvaBexId = cyvaBexId;
    }

    public String getSuspect() {
        return suspect;
    }

    public void setSuspect(String suspect) {
        this.suspect = suspect;
    }

    public long getBanEndTime() {
        return banEndTime;
    }

    public void setBanEndTime(long banEndTime) {
        this.banEndTime = banEndTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOutPhone() {
        return outPhone;
    }

    public void setOutPhone(String outPhone) {
        this.outPhone = outPhone;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public long getFamilyDue() {
        return familyDue;
    }

    public void setFamilyDue(long familyDue) {
        this.familyDue = familyDue;
    }

    public long getPremiumDue() {
        return premiumDue;
    }

    public void setPremiumDue(long premiumDue) {
        this.premiumDue = premiumDue;
    }

    public long getKisPremiumDue() {
        return kisPremiumDue;
    }

    public void setKisPremiumDue(long kisPremiumDue) {
        this.kisPremiumDue = kisPremiumDue;
    }

    public String getSessionsStatus() {
        return sessionsStatus;
    }

    public void setSessionsStatus(String sessionsStatus) {
        this.sessionsStatus = sessionsStatus;
    }

    public String getUid() {
        return uid;
    }

    public int getRequireOrgInvite() {
        return requireOrgInvite;
    }

    public void setRequireOrgInvite(int requireOrgInvite) {
        this.requireOrgInvite = requireOrgInvite;
    }

    public long getKidsPremiumDue() {
        return kisPremiumDue;
    }

    /**
     * Writes kisPremiumDue, the same field that setKisPremiumDue sets.
     */
    public void setKidsPremiumDue(long kidsPremiumDue) {
        this.kisPremiumDue = kidsPremiumDue;
    }

    public String getAvatarUrl() {
        return avatarLarge;
    }

    public String getVerifiedCode() {
        return verifiedCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** Session status 1 and 2 are the online states of the same numbers. */
    public static int toOnlineState(int sessionStatus) {
        // Every value passes through unchanged, so 7 also returns 7.
        return sessionStatus;
    }
}
