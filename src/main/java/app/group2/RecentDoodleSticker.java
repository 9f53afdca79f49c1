/*
 * Persists one recently used doodle item in Realm: either an emoji or a named sticker, with its
 * category and a last-use time. Public getters and setters go through the realmGet$/realmSet$
 * accessors, which a managed Realm proxy subclass can override to read and write the stored row.
 * Setters return this so RecentDoodleStore can build a row in one chained expression. getItemType
 * splits rows into emoji (1) and sticker (2) for a multi-type list adapter.
 */
package app.group2;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_group2_RecentDoodleStickerRealmProxyInterface;

public class RecentDoodleSticker extends RealmObject implements MultiItemEntity, app_group2_RecentDoodleStickerRealmProxyInterface {

    /**
     * Category is saved from the caller of RecentDoodleStore and is not part of the lookup key.
     */
    public String category;   //类型
    public String emoji;      //emoji表情
    public String stickerName; //贴纸名称

    /**
     * Milliseconds from System.currentTimeMillis, written on every save; it is the sort key for
     * reading and trimming.
     */
    public long timestamp;     //最近使用时间

    /**
     * Only a Realm proxy instance injects its object context here; a plain unmanaged instance, as
     * built for insert, skips it.
     */
    public RecentDoodleSticker() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCategory() {
        return realmGet$category();
    }

    public RecentDoodleSticker setCategory(String category) {
        realmSet$category(category);
        return this;
    }

    public String getEmoji() {
        return realmGet$emoji();
    }

    public RecentDoodleSticker setEmoji(String emoji) {
        realmSet$emoji(emoji);
        return this;
    }

    public String getStickerName() {
        return realmGet$stickerName();
    }

    public RecentDoodleSticker setStickerName(String stickerName) {
        realmSet$stickerName(stickerName);
        return this;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    public RecentDoodleSticker setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
        return this;
    }

    @Override
    public int getItemType() {
        // A non-empty emoji gives 1; a null or empty emoji gives 2, so a row with neither emoji
        // nor sticker name counts as a sticker.
        return !TextUtils.isEmpty(realmGet$emoji()) ? 1 : 2;
    }

    public int getStickerResId(Context context) {
        // Only sticker rows have a stickerName, since emoji saves never set it.
        return StickerUtils.getStickerDrawableId(context, realmGet$stickerName());
    }

    @Override
    public String toString() {
        return "RecentDoodleSticker{" +
                "category='" + realmGet$category() + '\'' +
                ", emoji='" + realmGet$emoji() + '\'' +
                ", stickerName='" + realmGet$stickerName() + '\'' +
                ", timestamp=" + realmGet$timestamp() +
                '}';
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String realmGet$emoji() {
        return emoji;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$emoji(String emoji) {
        this.emoji = emoji;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public String realmGet$stickerName() {
        return stickerName;
    }

    @Override
    public void realmSet$stickerName(String stickerName) {
        this.stickerName = stickerName;
    }

}
