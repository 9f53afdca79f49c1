package app.group2;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q2_2;

/**
 * Recently used doodle item. Each row stores either an emoji or a sticker name, and that choice
 * decides its list item type.
 */
public class RecentDoodleSticker extends RealmObject implements MultiItemEntity, q2_2 {

    public String category;   //类型
    public String emoji;      //emoji表情
    public String stickerName; //贴纸名称

    public long timestamp;     //最近使用时间

    public RecentDoodleSticker() {
        // Only proxy instances make this call. A plain new instance, like the ones
        // RecentDoodleStore builds before inserting, skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCategory() {
        return t();
    }

    public RecentDoodleSticker setCategory(String category) {
        w(category);
        return this;
    }

    public String getEmoji() {
        return p();
    }

    public RecentDoodleSticker setEmoji(String emoji) {
        v(emoji);
        return this;
    }

    public String getStickerName() {
        return X3();
    }

    public RecentDoodleSticker setStickerName(String stickerName) {
        b3(stickerName);
        return this;
    }

    @Override
    public long g() {
        return timestamp;
    }

    public RecentDoodleSticker setTimestamp(long timestamp) {
        i(timestamp);
        return this;
    }

    @Override
    public int getItemType() {
        // A null or empty emoji counts as a sticker row. Rows saved through saveStickerUsage never
        // set emoji, so they report 2.
        return !TextUtils.isEmpty(p()) ? 1 : 2;
    }

    /**
     * Useful for sticker rows only, because emoji rows leave stickerName unset.
     */
    public int getStickerResId(Context context) {
        return StickerUtils.getStickerDrawableId(context, X3());
    }

    @Override
    public String toString() {
        return "RecentDoodleSticker{" +
                "category='" + t() + '\'' +
                ", emoji='" + p() + '\'' +
                ", stickerName='" + X3() + '\'' +
                ", timestamp=" + g() +
                '}';
    }

    @Override
    public void i(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String p() {
        return emoji;
    }

    @Override
    public String t() {
        return category;
    }

    @Override
    public void v(String emoji) {
        this.emoji = emoji;
    }

    @Override
    public void w(String category) {
        this.category = category;
    }

    @Override
    public String X3() {
        return stickerName;
    }

    @Override
    public void b3(String stickerName) {
        this.stickerName = stickerName;
    }

}
