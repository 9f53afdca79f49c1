package app.group2;

import app.message.MainRealmHolder;
import app.message.RealmRunnable;
import app.message.WorkerExecutors;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Static helpers for the recent doodle list. The save methods run on a worker through
 * WorkerExecutors and use the Realm passed to each RealmRunnable.
 */
public abstract class RecentDoodleStore {

    //保存最新使用的表情
    public static void saveEmojiUsage(String category, String emoji) {
        // The arguments are copied into an EmojiRecord so the worker can read them later. If a row
        // already has this emoji, only its timestamp is refreshed; otherwise a new row is
        // inserted.
        WorkerExecutors.execute(new RealmRunnable<EmojiRecord>(new EmojiRecord(category, emoji)) {
            @Override
            public void execute(Realm realm, EmojiRecord record) {
                RecentDoodleSticker sticker = realm.w0(RecentDoodleSticker.class)
                        .r("emoji", record.emoji)
                        .v();
                realm.beginTransaction();
                try {
                    if (sticker != null) {
                        sticker.setTimestamp(System.currentTimeMillis());
                    } else {
                        realm.t0(new RecentDoodleSticker()
                                .setCategory(record.category)
                                .setEmoji(record.emoji)
                                .setTimestamp(System.currentTimeMillis())
                        );
                    }
                    realm.p();
                } catch (Throwable throwable) {
                    if (realm.K()) {
                        realm.a();
                    }
                }
                // This check comes after the transaction block has ended because removeOldEntries
                // opens its own transaction.
                if (realm.w0(RecentDoodleSticker.class).g() > 200) {
                    trimEntries(realm);
                }
            }
        });
    }

    //保存最新使用的贴纸
    public static void saveStickerUsage(String category, String stickerName) {
        // Same flow as saveEmojiUsage, matched on stickerName. Emoji stays unset here, so these
        // rows report item type 2.
        WorkerExecutors.execute(new RealmRunnable<StickerNameRecord>(new StickerNameRecord(category, stickerName)) {
            @Override
            public void execute(Realm realm, StickerNameRecord record) {
                RecentDoodleSticker sticker = realm.w0(RecentDoodleSticker.class)
                        .r("stickerName", record.stickerName)
                        .v();
                realm.beginTransaction();
                try {
                    if (sticker != null) {
                        sticker.setTimestamp(System.currentTimeMillis());
                    } else {
                        realm.t0(new RecentDoodleSticker()
                                .setCategory(record.category)
                                .setStickerName(record.stickerName)
                                .setTimestamp(System.currentTimeMillis())
                        );
                    }
                    realm.p();
                } catch (Throwable throwable) {
                    if (realm.K()) {
                        realm.a();
                    }
                }
                if (realm.w0(RecentDoodleSticker.class).g() > 200) {
                    trimEntries(realm);
                }
            }
        });
    }

    public static void trimEntries(Realm realm) {
        removeOldEntries(realm);
    }

    /**
     * This opens its own transaction, so callers must not already have one open.
     */
    public static void removeOldEntries(Realm realm) {
        realm.beginTransaction();
        try {
            // Deletes 51 entries from the results sorted newest first
            RealmResults<RecentDoodleSticker> stickers = realm.w0(RecentDoodleSticker.class)
                    .f0("timestamp", Sort.DESCENDING)
                    .t();
            for (int i = 0; i <= 50; i++) {
                stickers.b();
            }
            realm.p();
        } catch (Throwable throwable) {
            if (realm.K()) {
                realm.a();
            }
        }
    }

    /**
     * Ordered by timestamp, newest first. The results belong to the Realm from MainRealmHolder,
     * not to a worker Realm.
     */
    public static RealmResults<RecentDoodleSticker> queryRecentStickers() {
        Realm realm = MainRealmHolder.obtainMainRealm();
        return realm.w0(RecentDoodleSticker.class)
                .f0("timestamp", Sort.DESCENDING)
                .T(100L)
                .t();
    }

    /**
     * Holds the caller's arguments until the worker task runs. StickerNameRecord does the same for
     * stickers.
     */
    public static class EmojiRecord {
        public String category;
        public String emoji;

        public EmojiRecord(String category, String emoji) {
            this.category = category;
            this.emoji = emoji;
        }
    }

    public static class StickerNameRecord {
        public String category;
        public String stickerName;

        public StickerNameRecord(String category, String stickerName) {
            this.category = category;
            this.stickerName = stickerName;
        }
    }

}
