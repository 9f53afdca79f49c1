/*
 * Runs the app's Realm models (RecollectionGroup and RecollectionItem, RecentEmoji, MessageChat)
 * and PrimaryKeyCache against a real Realm under Robolectric. Before each test open() creates a
 * store under a fresh file name, and close() deletes it afterwards, so no rows carry over between
 * tests. The tests cover copy-or-update by primary key and what happens to links, grouped and
 * sorted queries with aggregates, live results and cancelled transactions, change listeners that
 * fire through the main looper, the primary-key counter, and how separate configurations are kept
 * apart. Every write happens between beginTransaction and a commit or cancel.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.group2.MessageChat;
import app.group2.RecentEmoji;

import io.realm.Case;
import io.realm.OrderedCollectionChangeSet;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Realm stand-in through the app's own models and PrimaryKeyCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmStoreTest {

    /**
     * Kept in a field so close() can delete the same file that open() created.
     */
    private RealmConfiguration config;
    private Realm realm;

    @Before
    public void open() {
        Realm.init(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each test its own file, so a store left behind by an earlier
        // run is never reopened.
        config = new RealmConfiguration.Builder().name("test-" + System.nanoTime() + ".realm").schemaVersion(240L).build();
        realm = Realm.getInstance(config);
    }

    @After
    public void close() {
        // The instance is closed before deleteRealm, because Realm refuses to delete a file that
        // still has open instances.
        realm.close();
        Realm.deleteRealm(config);
    }

    /**
     * Builds an unmanaged item; the tests match items only by uri and date.
     */
    private static RecollectionItem item(String uri, long date) {
        RecollectionItem item = new RecollectionItem();
        item.setUri(uri);
        item.setDate(date);
        item.setType("Photo");
        return item;
    }

    /**
     * The setters chain and return the same RecentEmoji, so one expression builds the whole
     * unmanaged object.
     */
    private static RecentEmoji emoji(String type, String emoji, long timestamp) {
        return new RecentEmoji().setType(type).setEmoji(emoji).setTimestamp(timestamp);
    }

    @Test
    public void copyOrUpdateByPrimaryKeyKeepsOneRowAndItsLinks() {
        // The group is built unmanaged: two items in its list, with latestItem pointing at the
        // second one ("b").
        RecollectionGroup group = new RecollectionGroup();
        group.uri = "g1";
        group.setName("first");
        group.items = new RealmList<>(item("a", 1), item("b", 2));
        group.setLatestItem(group.items.get(1));

        realm.beginTransaction();
        // The copy walks the whole object graph, so the group, its list items and the latestItem
        // link are all stored in one call.
        RecollectionGroup stored = realm.copyToRealmOrUpdate(group);
        realm.commitTransaction();
        assertTrue(stored.isManaged());
        assertFalse(group.isManaged());
        // the linked item is the same stored object as the list's second element
        assertSame(stored.items.get(1), stored.getLatestItem());
        // Only two item rows exist even though "b" is reached through both the list and the link,
        // so it was stored once.
        assertEquals(2, realm.where(RecollectionItem.class).count());

        // Same primary key "g1" and no items, so the update overwrites every field of the stored
        // row, its list included.
        RecollectionGroup update = new RecollectionGroup();
        update.uri = "g1";
        update.setName("second");
        realm.beginTransaction();
        // Updating an existing key hands back the managed object that is already stored, not a new
        // one.
        assertSame(stored, realm.copyToRealmOrUpdate(update));
        try {
            // A plain copy with an existing key throws, but the transaction stays open and the
            // commit below still goes through.
            realm.copyToRealm(update);
            fail("a second object with the same primary key must be refused");
        } catch (RealmPrimaryKeyConstraintException expected) {
            // refused, the stored row stays
        }
        realm.commitTransaction();
        assertEquals(1, realm.where(RecollectionGroup.class).count());
        assertEquals("second", realm.where(RecollectionGroup.class).equalTo("uri", "g1").findFirst().getName());
        // The update's empty list replaced the two stored links. Only the list is cleared here;
        // the item rows themselves are not checked.
        assertTrue(stored.items.isEmpty());

        // deleting an item clears the link that pointed at it
        realm.beginTransaction();
        // Adding an unmanaged item to a managed list inside a transaction stores it as a new row.
        stored.items.add(item("c", 3));
        stored.setLatestItem(stored.items.get(0));
        realm.where(RecollectionItem.class).equalTo("uri", "c").findFirst().deleteFromRealm();
        realm.commitTransaction();
        assertNull(stored.getLatestItem());
        assertTrue(stored.items.isEmpty());

        // copyFromRealm makes an unmanaged copy that keeps the stored values after the Realm
        // closes.
        RecollectionGroup detached = realm.copyFromRealm(stored);
        assertFalse(detached.isManaged());
        assertEquals("second", detached.getName());
    }

    @Test
    public void queriesJoinConditionsGroupsAndOrders() {
        realm.beginTransaction();
        // Five rows with timestamps 30, 10, 20, 40 and 50, spread over three types; the queries
        // below are traced against them.
        realm.insert(emoji("face", "Smile", 30));
        realm.insert(emoji("face", "grin", 10));
        realm.insert(emoji("hand", "wave", 20));
        realm.insert(emoji("hand", "Clap", 40));
        realm.insert(emoji("food", "cake", 50));
        realm.commitTransaction();

        // type = face AND (emoji contains "s" case-insensitive OR timestamp > 35): only Smile
        RealmResults<RecentEmoji> found = realm.where(RecentEmoji.class).equalTo("type", "face")
                .beginGroup().contains("emoji", "s", Case.INSENSITIVE).or().greaterThan("timestamp", 35).endGroup()
                .findAll();
        assertEquals(1, found.size());
        assertEquals("Smile", found.get(0).getEmoji());

        // a OR b c: AND binds before OR
        assertEquals(2, realm.where(RecentEmoji.class).equalTo("type", "food").or()
                .equalTo("type", "hand").lessThan("timestamp", 30).count());
        // not() negates only the next condition
        assertEquals(2, realm.where(RecentEmoji.class).not().in("type", new String[] {"face", "food"}).count());

        // The sort runs before distinct, so the first row of each type in descending timestamp
        // order is kept: cake 50, Clap 40, Smile 30. The rows wave 20 and grin 10 are dropped.
        RealmResults<RecentEmoji> newest = realm.where(RecentEmoji.class).sort("timestamp", Sort.DESCENDING)
                .distinct("type").findAll();
        List<String> emojis = new ArrayList<>();
        for (RecentEmoji e : newest) emojis.add(e.getEmoji());
        assertEquals(List.of("cake", "Clap", "Smile"), emojis);
        assertEquals(50L, realm.where(RecentEmoji.class).max("timestamp"));
        assertNull(realm.where(RecentEmoji.class).equalTo("type", "none").max("timestamp"));
        // beginsWith "c" without case matches cake and Clap; the limit of 5 cuts nothing from the
        // two rows.
        assertEquals(2, realm.where(RecentEmoji.class).beginsWith("emoji", "c", Case.INSENSITIVE).limit(5).count());
    }

    @Test
    public void liveResultsFollowCommitsAndCancelPutsEverythingBack() {
        // The results are queried while the store is still empty, so the size of 1 after the
        // commit shows they are live.
        RealmResults<RecentEmoji> faces = realm.where(RecentEmoji.class).equalTo("type", "face").findAll();
        realm.beginTransaction();
        RecentEmoji smile = realm.copyToRealm(emoji("face", "smile", 1));
        realm.commitTransaction();
        assertEquals(1, faces.size());

        realm.beginTransaction();
        // The edit, the insert and the delete in this transaction are all rolled back by the
        // cancel, so smile stays valid with its old value.
        smile.setEmoji("frown");
        realm.insert(emoji("face", "wink", 2));
        smile.deleteFromRealm();
        realm.cancelTransaction();
        assertTrue(smile.isValid());
        assertEquals("smile", smile.getEmoji());
        assertEquals(1, faces.size());

        try {
            // Any write outside beginTransaction throws IllegalStateException.
            realm.insert(emoji("face", "x", 3));
            fail("writes need a transaction");
        } catch (IllegalStateException expected) {
            // outside a transaction
        }
    }

    @Test
    public void listenersHearCommitsOnTheirLooper() {
        realm.beginTransaction();
        realm.insert(emoji("face", "a", 1));
        realm.insert(emoji("face", "b", 2));
        realm.commitTransaction();
        // Sorted by timestamp, the list is [a, b] before the listener is added.
        RealmResults<RecentEmoji> faces = realm.where(RecentEmoji.class).equalTo("type", "face")
                .sort("timestamp").findAll();
        List<OrderedCollectionChangeSet> changes = new ArrayList<>();
        faces.addChangeListener((results, changeSet) -> changes.add(changeSet));

        realm.beginTransaction();
        // After the delete, index 0 already holds b, so the next line renames b rather than the
        // deleted a.
        faces.get(0).deleteFromRealm();
        faces.get(0).setEmoji("B");
        realm.insert(emoji("face", "c", 3));
        realm.commitTransaction();
        // Notifications are posted to the looper, so nothing arrives until it runs.
        assertTrue(changes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // The whole transaction comes as one change set. Deletions index the old list [a, b] (a at
        // 0); insertions and changes index the new list [B, c] (c at 1, B at 0).
        assertEquals(1, changes.size());
        OrderedCollectionChangeSet change = changes.get(0);
        assertEquals(OrderedCollectionChangeSet.State.UPDATE, change.getState());
        assertEquals(List.of(0), toList(change.getDeletions()));
        assertEquals(List.of(1), toList(change.getInsertions()));
        assertEquals(List.of(0), toList(change.getChanges()));

        // a transaction that is cancelled tells nobody
        realm.beginTransaction();
        realm.insert(emoji("face", "d", 4));
        realm.cancelTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
    }

    @Test
    public void primaryKeyCacheStartsFromTheStoredMaximum() {
        realm.beginTransaction();
        realm.insert(emoji("face", "a", 41));
        realm.commitTransaction();
        // Clearing the cache makes the next call read the stored maximum, 41, and return 42. The
        // following call counts on from the cache and gives 43.
        PrimaryKeyCache.INSTANCE.clear();
        assertEquals(42L, PrimaryKeyCache.INSTANCE.nextPrimaryKey(realm, RecentEmoji.class, "timestamp", -1L));
        assertEquals(43L, PrimaryKeyCache.INSTANCE.nextPrimaryKey(realm, RecentEmoji.class, "timestamp", -1L));
        PrimaryKeyCache.INSTANCE.clear();
        // with nothing stored the counter starts right after the default
        assertEquals(0L, PrimaryKeyCache.INSTANCE.nextPrimaryKey(realm, RecollectionItem.class, "date", -1L));
    }

    @Test
    public void eachConfigurationHasItsOwnStoreAndInitialData() {
        // initialData runs when this file is first created, seeding one MessageChat with uid
        // "seed".
        RealmConfiguration other = new RealmConfiguration.Builder().name("other-" + System.nanoTime() + ".realm")
                .initialData(r -> {
                    MessageChat chat = r.createObject(MessageChat.class, "seed");
                    chat.setBackground("blue");
                })
                .build();
        Realm second = Realm.getInstance(other);
        try {
            assertEquals(1, second.where(MessageChat.class).count());
            assertEquals(0, realm.where(MessageChat.class).count());
            assertSame(second, Realm.getInstance(other));
            second.close();
            assertFalse(second.isClosed());
        } finally {
            second.close();
        }
        assertTrue(second.isClosed());
        // Reopening the closed file reads the seeded row that was persisted with background
        // "blue".
        Realm again = Realm.getInstance(other);
        assertEquals("blue", again.where(MessageChat.class).equalTo("uid", "seed").findFirst().getBackground());
        again.close();
        // Deleted only after every instance of this configuration is closed.
        Realm.deleteRealm(other);
    }

    /**
     * Turns the change set's int index arrays into lists so they compare with List.of.
     */
    private static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) list.add(v);
        return list;
    }
}
