package io.realm;

import app.group2.GroupRelation;

/**
 * What Realm's annotation processor generates for app.media3.MomentComment (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_media3_MomentCommentRealmProxyInterface {
    String realmGet$commentUuid();
    void realmSet$commentUuid(String value);
    String realmGet$momentId();
    void realmSet$momentId(String value);
    long realmGet$commentId();
    void realmSet$commentId(long value);
    String realmGet$commentInfo();
    void realmSet$commentInfo(String value);
    long realmGet$createTime();
    void realmSet$createTime(long value);
    GroupRelation realmGet$fromUser();
    void realmSet$fromUser(GroupRelation value);
    GroupRelation realmGet$toUser();
    void realmSet$toUser(GroupRelation value);
    int realmGet$status();
    void realmSet$status(int value);
}
