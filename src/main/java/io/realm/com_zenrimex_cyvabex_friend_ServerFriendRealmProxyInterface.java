/*
 * Declares the realmGet$/realmSet$ pair for each stored field of the server friend model.
 * Conversations, friend requests, members, group relations and moments link to this model. Each
 * pair shares one Java type with its field, and the model implements all of them, so a change to a
 * field has to be made in both places.
 */
package io.realm;

/**
 * What Realm's annotation processor generates for com.zenrimex.cyvabex.friend.ServerFriend (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface com_zenrimex_cyvabex_friend_ServerFriendRealmProxyInterface {
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$nickName();
    void realmSet$nickName(String value);
    String realmGet$avatarUrl();
    void realmSet$avatarUrl(String value);
    String realmGet$phone();
    void realmSet$phone(String value);
    String realmGet$outPhone();
    void realmSet$outPhone(String value);
    String realmGet$parentPhone();
    void realmSet$parentPhone(String value);
    int realmGet$relationType();
    void realmSet$relationType(int value);
    String realmGet$relationship();
    void realmSet$relationship(String value);
    String realmGet$cyvabexId();
    void realmSet$cyvabexId(String value);
    String realmGet$version();
    void realmSet$version(String value);
    String realmGet$loginCountry();
    void realmSet$loginCountry(String value);
    /**
     * lastLoginTime and updateTime are longs, while lastSeenTime below is a double, so comparing
     * or subtracting them needs a conversion first.
     */
    long realmGet$lastLoginTime();
    void realmSet$lastLoginTime(long value);
    int realmGet$onlineState();
    void realmSet$onlineState(int value);
    String realmGet$packageName();
    void realmSet$packageName(String value);
    /**
     * familyDue, premiumDue and kidsPremiumDue are longs. bonusTime is also a long, whereas quota
     * and allowance are ints.
     */
    long realmGet$familyDue();
    void realmSet$familyDue(long value);
    long realmGet$premiumDue();
    void realmSet$premiumDue(long value);
    long realmGet$kidsPremiumDue();
    void realmSet$kidsPremiumDue(long value);
    /**
     * requireOrgInvite is an int, not a boolean, so callers compare its value rather than testing
     * it as a flag.
     */
    int realmGet$requireOrgInvite();
    void realmSet$requireOrgInvite(int value);
    String realmGet$displayName();
    void realmSet$displayName(String value);
    String realmGet$remark();
    void realmSet$remark(String value);
    long realmGet$updateTime();
    void realmSet$updateTime(long value);
    int realmGet$sortWeight();
    void realmSet$sortWeight(int value);
    int realmGet$visibility();
    void realmSet$visibility(int value);
    double realmGet$lastSeenTime();
    void realmSet$lastSeenTime(double value);
    String realmGet$verifiedCode();
    void realmSet$verifiedCode(String value);
    int realmGet$quota();
    void realmSet$quota(int value);
    int realmGet$allowance();
    void realmSet$allowance(int value);
    long realmGet$bonusTime();
    void realmSet$bonusTime(long value);
    /**
     * rating is a double, status, sortIndex and sortWeight are ints, and pinyinIndex is a string.
     */
    double realmGet$rating();
    void realmSet$rating(double value);
    int realmGet$status();
    void realmSet$status(int value);
    int realmGet$sortIndex();
    void realmSet$sortIndex(int value);
    String realmGet$pinyinIndex();
    void realmSet$pinyinIndex(String value);
}
