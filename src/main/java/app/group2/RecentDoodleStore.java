/*
 * Records emoji and sticker use in the RecentDoodleSticker table on a worker executor and reads
 * back the most recent entries. Each save looks up an existing row by emoji or by sticker name,
 * refreshes its timestamp or inserts a new row, then trims the table once it holds more than 200
 * rows. Save arguments travel to the worker in EmojiRecord or StickerNameRecord, whose execute
 * receives a Realm together with that record. Reads use the main Realm and return at most 100
 * rows, newest first.
 */
package app.group2;

import app.message.MainRealmHolder;
import app.message.RealmRunnable;
import app.message.WorkerExecutors;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public abstract class RecentDoodleStore {

    //保存最新使用的表情
    public static void saveEmojiUsage(String category, String emoji) {
        WorkerExecutors.execute(new RealmRunnable<EmojiRecord>(new EmojiRecord(category, emoji)) {
            @Override
            public void execute(Realm realm, EmojiRecord record) {
                // The lookup runs before the transaction; the found object is managed, so
                // setTimestamp inside the transaction updates the stored row. Matching only on
                // emoji means the same emoji under a new category refreshes the old row and keeps
                // its old category.
                RecentDoodleSticker sticker = realm.where(RecentDoodleSticker.class)
                        .equalTo("emoji", record.emoji)
                        .findFirst();
                realm.beginTransaction();
                try {
                    if (sticker != null) {
                        sticker.setTimestamp(System.currentTimeMillis());
                    } else {
                        realm.insert(new RecentDoodleSticker()
                                .setCategory(record.category)
                                .setEmoji(record.emoji)
                                .setTimestamp(System.currentTimeMillis())
                        );
                    }
                    realm.commitTransaction();
                } catch (Throwable throwable) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
                // Checked after the commit: at 201 rows the trim deletes 51, leaving 150.
                if (realm.where(RecentDoodleSticker.class).count() > 200) {
                    trimEntries(realm);
                }
            }
        });
    }

    //保存最新使用的贴纸
    public static void saveStickerUsage(String category, String stickerName) {
        WorkerExecutors.execute(new RealmRunnable<StickerNameRecord>(new StickerNameRecord(category, stickerName)) {
            @Override
            public void execute(Realm realm, StickerNameRecord record) {
                // Same refresh-or-insert as saveEmojiUsage, keyed on stickerName instead of emoji.
                RecentDoodleSticker sticker = realm.where(RecentDoodleSticker.class)
                        .equalTo("stickerName", record.stickerName)
                        .findFirst();
                realm.beginTransaction();
                try {
                    if (sticker != null) {
                        sticker.setTimestamp(System.currentTimeMillis());
                    } else {
                        realm.insert(new RecentDoodleSticker()
                                .setCategory(record.category)
                                .setStickerName(record.stickerName)
                                .setTimestamp(System.currentTimeMillis())
                        );
                    }
                    realm.commitTransaction();
                } catch (Throwable throwable) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
                if (realm.where(RecentDoodleSticker.class).count() > 200) {
                    trimEntries(realm);
                }
            }
        });
    }

    public static void trimEntries(Realm realm) {
        removeOldEntries(realm);
    }

    /**
     * Opens its own transaction, so it must be called outside one; both save methods call it only
     * after committing or cancelling.
     */
    public static void removeOldEntries(Realm realm) {
        realm.beginTransaction();
        try {
            // Deletes 51 entries from the results sorted newest first
            RealmResults<RecentDoodleSticker> stickers = realm.where(RecentDoodleSticker.class)
                    .sort("timestamp", Sort.DESCENDING)
                    .findAll();
            // i runs 0 to 50 inclusive, so 51 rows go; with newest first, each deleteLastFromRealm
            // removes the current oldest row.
            for (int i = 0; i <= 50; i++) {
                stickers.deleteLastFromRealm();
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * The results come from the main Realm, so they are bound to that Realm's thread; limit keeps
     * only the 100 newest.
     */
    public static RealmResults<RecentDoodleSticker> queryRecentStickers() {
        Realm realm = MainRealmHolder.obtainMainRealm();
        return realm.where(RecentDoodleSticker.class)
                .sort("timestamp", Sort.DESCENDING)
                .limit(100L)
                .findAll();
    }

    /**
     * Plain holder that carries emoji save arguments to the worker thread.
     */
    public static class EmojiRecord {
        public String category;
        public String emoji;

        public EmojiRecord(String category, String emoji) {
            this.category = category;
            this.emoji = emoji;
        }
    }

    /**
     * Plain holder that carries sticker save arguments to the worker thread.
     */
    public static class StickerNameRecord {
        public String category;
        public String stickerName;

        public StickerNameRecord(String category, String stickerName) {
            this.category = category;
            this.stickerName = stickerName;
        }
    }

}
