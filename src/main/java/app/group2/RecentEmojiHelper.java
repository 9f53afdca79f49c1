/*
 * Keeps a per-type list of recently used emojis in Realm, ordered by a millisecond timestamp.
 * addRecentEmoji works on a worker thread. It refreshes the timestamp of an existing type/emoji
 * pair or inserts a new one, then trims that type once more than 90 rows exist. Trimming deletes
 * from the tail of the newest-first query, so the oldest entries go first. The query methods
 * return that newest-first order, one of them capped by a limit.
 */
package app.group2;

import app.message.RealmRunnable;
import app.message.WorkerExecutors;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public abstract class RecentEmojiHelper {

    /**
     * Must be called outside a transaction, because deleteOldestEmojis begins its own.
     */
    public static void trimRecentEmojis(Realm realm, String type) {
        deleteOldestEmojis(realm, type);
    }

    /**
     * The CharSequence becomes a String inside EmojiInput before the runnable is queued.
     */
    public static void addRecentEmoji(String type, CharSequence emoji) {
        WorkerExecutors.execute(new RealmRunnable<EmojiInput>(new EmojiInput(type, emoji)) {
            @Override
            public void execute(Realm realm, EmojiInput emojiInput) {
                saveEmoji(realm, emojiInput);
            }

            public void saveEmoji(Realm realm, EmojiInput emojiInput) {
                // The type/emoji pair is matched exactly. Using an emoji again only moves it to
                // the front by timestamp instead of adding a duplicate row.
                RecentEmoji emoji = realm.where(RecentEmoji.class)
                        .equalTo("type", EmojiInput.getType(emojiInput))
                        .equalTo("emoji", EmojiInput.getEmoji(emojiInput))
                        .findFirst();
                if (emoji != null) {
                    realm.beginTransaction();
                    try {
                        emoji.setTimestamp(System.currentTimeMillis());
                        realm.commitTransaction();
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                } else {
                    RecentEmoji recentEmoji = new RecentEmoji()
                            .setType(EmojiInput.getType(emojiInput))
                            .setEmoji(EmojiInput.getEmoji(emojiInput))
                            .setTimestamp(System.currentTimeMillis());
                    realm.beginTransaction();
                    try {
                        realm.insert(recentEmoji);
                        realm.commitTransaction();
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
                // Trim once more than 90 recent emojis of this type are stored
                if (realm.where(RecentEmoji.class).equalTo("type", EmojiInput.getType(emojiInput)).count() > 90) {
                    trimRecentEmojis(realm, EmojiInput.getType(emojiInput));
                }
            }
        });
    }

    public static void deleteOldestEmojis(Realm realm, String type) {
        realm.beginTransaction();
        try {
            RealmResults<RecentEmoji> emojis = queryRecentEmojis(realm, type);
            // i runs from 0 through 30, so each call removes 31 rows. Because the results are
            // newest-first, each deleteLastFromRealm drops the current oldest row.
            for (int i = 0; i <= 30; i++) {
                emojis.deleteLastFromRealm();
            }
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    public static RealmResults<RecentEmoji> queryRecentEmojis(Realm realm, String type) {
        return realm.where(RecentEmoji.class)
                .equalTo("type", type)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Returns the same newest-first results as queryRecentEmojis.
     */
    public static RealmResults<RecentEmoji> getAllRecentEmoji(Realm realm, String type) {
        return queryRecentEmojis(realm, type);
    }

    /**
     * Same newest-first order, capped at limit rows by the query itself.
     */
    public static RealmResults<RecentEmoji> queryRecentEmojisWithLimit(Realm realm, String type, int limit) {
        return realm.where(RecentEmoji.class)
                .equalTo("type", type)
                .sort("timestamp", Sort.DESCENDING)
                .limit(limit)
                .findAll();
    }

    /**
     * Value holder handed to the runnable. The static getters just read its final fields.
     */
    public static class EmojiInput {
        public final String type;
        public final String emoji;

        public EmojiInput(String type, CharSequence emoji) {
            this.type = type;
            this.emoji = emoji.toString();
        }

        public static String getEmoji(EmojiInput emojiInput) {
            return emojiInput.emoji;
        }

        public static String getType(EmojiInput emojiInput) {
            return emojiInput.type;
        }

    }
}
