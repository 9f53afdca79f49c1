/*
 * Declares a getter and setter pair for each stored field of the moment item model, and the model
 * implements every pair. A field changed in the model has to change here too. The times and
 * sequence are longs, width and height are ints, and liked and hidden are booleans.
 */
package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.moment.db.MomentLink;

/**
 * What Realm's annotation processor generates for app.media3.MomentItem (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_media3_MomentItemRealmProxyInterface {
    String realmGet$uuid();
    void realmSet$uuid(String value);
    String realmGet$momentId();
    void realmSet$momentId(String value);
    String realmGet$thumbnailUrl();
    void realmSet$thumbnailUrl(String value);
    String realmGet$url();
    void realmSet$url(String value);
    /**
     * Here fromUser is typed ServerFriend, while MomentComment's fromUser and toUser are
     * GroupRelation, so the senders of the two models are not interchangeable.
     */
    ServerFriend realmGet$fromUser();
    void realmSet$fromUser(ServerFriend value);
    long realmGet$createTime();
    void realmSet$createTime(long value);
    long realmGet$sortTime();
    void realmSet$sortTime(long value);
    long realmGet$updateTime();
    void realmSet$updateTime(long value);
    long realmGet$sequence();
    void realmSet$sequence(long value);
    String realmGet$text();
    void realmSet$text(String value);
    String realmGet$type();
    void realmSet$type(String value);
    int realmGet$width();
    void realmSet$width(int value);
    int realmGet$height();
    void realmSet$height(int value);
    /**
     * photos, movies and texts use the raw RealmList, so the compiler does not check element types
     * through these accessors.
     */
    RealmList realmGet$photos();
    void realmSet$photos(RealmList value);
    RealmList realmGet$movies();
    void realmSet$movies(RealmList value);
    RealmList realmGet$texts();
    void realmSet$texts(RealmList value);
    MomentLink realmGet$link();
    void realmSet$link(MomentLink value);
    boolean realmGet$liked();
    void realmSet$liked(boolean value);
    boolean realmGet$hidden();
    void realmSet$hidden(boolean value);
}
