package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import account.TripleHolder;
import account.store.AppSettings;

import app.calllog.playback.FriendRequestHandler;
import app.calllog2.CallConversation;
import app.calllog2.CallConversationDao;
import app.calllog2.CallLogManager;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;
import app.errors.ErrorCodeException;
import app.friend2.FriendOps;
import app.group2.FriendRequestManager;
import app.group.GroupTasks;
import app.group.MessageSender;
import app.group2.GroupSync;
import app.util2.StringUtil;

import com.zenrimex.cyvabex.bean.ImBuddyApplyInfo;
import com.zenrimex.cyvabex.bean.ImTextReceiveInfo;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFriendRequest;
import com.zenrimex.cyvabex.db.ROFriendRequestInfo;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;

import io.reactivex.rxjava3.core.Observable;

import io.realm.OrderedCollectionChangeSet;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppTestRunner;

/**
 * The app's stored data (messages, calls, friends, friend requests, groups) through RealmHelper and
 * MainRealmHolder as the jobs use them, on the Realm stand-in.
 */
@RunWith(AppTestRunner.class)
public class RealmHelperTest {

    private static final String ME = "9999_me";
    private static final String BOB = "9999_bob";
    private static final String CAROL = "9999_carol";

    private Realm realm;

    @Before
    public void signIn() {
        AppSettings.saveLogin("ann", ME);
        realm = MainRealmHolder.obtainMainRealm();
    }

    @After
    public void signOut() {
        realm.executeTransaction(Realm::deleteAll);
        realm.close();
        MainRealmHolder.realm = null;
    }

    private static ImTextReceiveInfo text(String label, String sender, int msgId, String body, long time) {
        ImTextReceiveInfo info = new ImTextReceiveInfo();
        info.setMtcImLabelKey(label);
        info.setMtcImSenderUidKey(sender);
        info.setMtcImUserUriKey("uid:" + sender + "@cloud");
        info.setMtcImDisplayNameKey(sender.substring(5));
        info.setMtcImMsgIdKey(msgId);
        info.setMtcImImdnIdKey(label + "-" + msgId);
        info.setMtcImTextKey(body);
        info.setMtcImTimeKey(time);
        info.setFrom(1);
        return info;
    }

    private static void receive(ImTextReceiveInfo info) throws Exception {
        MessageManager.parseTextMessage(new TripleHolder(RuntimeEnvironment.getApplication(), info));
    }

    private static String relation(String uid, String name, int type, long timestamp) {
        return "{\"Rid\":\"" + uid + "\",\"DisplayName\":\"" + name + "\",\"RelationType\":" + type
                + ",\"SortKey\":\"" + name.toLowerCase() + "\",\"Tag\":\"{\\\"timestamp\\\":" + timestamp + "}\"}";
    }

    /** Runs the main looper until the work that the app left to other threads shows here. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs work on another thread, as the app's Rx chains do, and hands back what it threw. */
    private static void onWorker(Callable<?> work) throws Exception {
        FutureTask<?> task = new FutureTask<>(work);
        new Thread(task).start();
        task.get();
    }

    private static List<String> uids(List<?> rows) {
        List<String> uids = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof Conversation) uids.add(((Conversation) row).getUid());
            else if (row instanceof ServerFriend) uids.add(((ServerFriend) row).getUid());
            else if (row instanceof ServerMember) uids.add(((ServerMember) row).getUid());
            else if (row instanceof ROFriendRequest) uids.add(((ROFriendRequest) row).getUid());
        }
        return uids;
    }

    @Test
    public void incomingTextsAreStoredOnceAndListedNewestFirst() throws Exception {
        receive(text(BOB, BOB, 1, "hello", 1000L));
        receive(text(CAROL, CAROL, 1, "hi", 3000L));
        receive(text(BOB, BOB, 2, "again", 2000L));
        try {
            receive(text(BOB, BOB, 1, "hello", 1000L));
            fail("a message already stored is refused");
        } catch (ErrorCodeException expected) {
            // the same msgId of the same chat
        }

        RealmResults<CallLog> chat = ConversationManager.INSTANCE.queryCallLogs(realm, Person.create(null, BOB, "bob"), false);
        assertEquals(2, chat.size());
        assertEquals("again", chat.get(0).getContent());
        assertEquals("hello", chat.get(1).getContent());

        Conversation bob = ConversationManager.INSTANCE.getConversation(realm, BOB);
        assertEquals(2, bob.getUnreadCount());
        assertSame(chat.get(0), bob.getLastCallLog());
        assertEquals(BOB, bob.getServerFriend().getUid());
        // the chats list: newest chat first
        RealmResults<Conversation> chats = ConversationManager.INSTANCE.queryConversations(realm, true);
        assertEquals(List.of(CAROL, BOB), uids(chats));

        // a message sent to bob is stored, moves his chat up and adds nothing unread
        MessageSender.syncLogWithDb(CallLog.createLocalMessage(Person.create(null, BOB, "bob"), "Text", "hi bob"));
        assertEquals("hi bob", chat.get(0).getContent());
        assertSame(chat.get(0), bob.getLastCallLog());
        assertEquals(2, bob.getUnreadCount());
        assertEquals(List.of(BOB, CAROL), uids(chats));
    }

    @Test
    public void aScreensListenerHearsAMessageStoredOnAnotherThreadAfterItsCommit() throws Exception {
        RealmResults<CallLog> chat = ConversationManager.INSTANCE.queryCallLogs(realm, Person.create(null, BOB, "bob"), true);
        List<OrderedCollectionChangeSet> changes = new ArrayList<>();
        chat.addChangeListener((logs, changeSet) -> changes.add(changeSet));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderedCollectionChangeSet.State.INITIAL, changes.get(0).getState());

        onWorker(() -> {
            receive(text(BOB, BOB, 7, "from the worker", 1000L));
            return null;
        });
        assertEquals(1, changes.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, changes.size());
        assertEquals(0, changes.get(1).getInsertions()[0]);
        assertEquals("from the worker", chat.get(0).getContent());
    }

    @Test
    public void aMissedCallIsLoggedOnceAndMarkedRead() {
        ServerFriend bob = FriendOps.findOrCreateFriend(realm, Person.create(null, BOB, "Bob"));
        JTCall call = new JTCall(bob, true, false);
        call.setServerCallId("call-1");
        CallLogManager.onCallTermed(new TripleHolder(call, 0));
        CallLogManager.onCallTermed(new TripleHolder(call, 0));

        RealmResults<CallLog> logs = ConversationManager.INSTANCE.queryCallLogs(realm, Person.create(bob), false);
        assertEquals(1, logs.size());
        assertEquals("AudioCall", logs.get(0).getType());
        assertEquals(3, logs.get(0).getState());
        assertFalse(logs.get(0).isReadConfirmed());
        CallConversation calls = CallConversationDao.findByUid(realm, BOB);
        assertEquals(1, CallConversationDao.queryRead(realm, false).size());
        assertSame(logs.get(0), ConversationManager.INSTANCE.getConversation(realm, BOB).getLastCallLog());

        Observable.create(CallLogManager::markReadAndEmitIds).test().assertValues(BOB, BOB);
        assertTrue(logs.get(0).isReadConfirmed());
        assertEquals(0, calls.getUnreadCount());
        assertTrue(CallConversationDao.queryRead(realm, false).isEmpty());
    }

    @Test
    public void theFriendsSyncStoresContactsAndABlockClearsTheChat() throws Exception {
        FriendOps.applyRelationUpdate("{\"UpdateTime\":100,\"RelationList\":[" + relation(BOB, "Bob", 13, 1)
                + "," + relation("9999_al", "Al", 13, 1) + "," + relation("9999_eve", "Eve", 16, 1)
                + "," + relation(ME, "Ann", 15, 1) + "]}");
        // contacts other than the user, by sort key; the blocked one is left out
        assertEquals(List.of("9999_al", BOB), uids(FriendOps.queryFriends(realm)));
        receive(text(BOB, BOB, 1, "hello", 1000L));
        assertNotNull(ConversationManager.INSTANCE.getConversation(realm, BOB));

        FriendOps.applyRelationUpdate("{\"UpdateTime\":200,\"UpdatedRelationList\":[" + relation(BOB, "Bob", 16, 2) + "]}");
        assertEquals(List.of("9999_al"), uids(FriendOps.queryFriends(realm)));
        assertEquals(16, FriendOps.findOrUpdateFriend(realm, Person.create(null, BOB, null), false).getRelationType());
        assertNull(ConversationManager.INSTANCE.getConversation(realm, BOB));
        assertTrue(ConversationManager.INSTANCE.queryCallLogs(realm, Person.create(null, BOB, null), false).isEmpty());
    }

    private static ImBuddyApplyInfo apply(String uid, int applyId, long time) {
        return new ImBuddyApplyInfo().setRid(uid).setApplyId(applyId).setTime(time).setDisplayName(uid.substring(5))
                .setDescription("{\"message\":\"add me\",\"from\":\"search\",\"imdnId\":\"apply-" + applyId + "\"}");
    }

    @Test
    public void friendRequestsKeepTheNewestApplyAndAreReadAndDeleted() throws Exception {
        RealmResults<ROFriendRequest> unread = FriendRequestManager.queryFriendRequests(realm, true, false);
        RealmResults<ROFriendRequest> all = FriendRequestManager.queryFriendRequests(realm, false, false);
        FriendRequestHandler.INSTANCE.handleBuddyApply(apply(BOB, 1, 1000L));
        FriendRequestHandler.INSTANCE.handleBuddyApply(apply(CAROL, 2, 2000L));
        FriendRequestHandler.INSTANCE.handleBuddyApply(apply(BOB, 3, 500L));
        RealmResults<ROFriendRequestInfo> bobsApplies = FriendRequestManager.queryRequestInfos(realm, BOB, false);
        await(() -> bobsApplies.size() == 2 && unread.size() == 2);
        // one request a person, on its newest apply; newest first
        assertEquals(List.of(CAROL, BOB), uids(unread));
        assertEquals(1000L, FriendRequestManager.findFriendRequest(realm, BOB).getRequestInfo().getTimestamp());
        assertEquals(BOB, FriendRequestManager.findFriendRequest(realm, BOB).getServerFriend().getUid());

        FriendRequestManager.INSTANCE.markRequestRead(BOB);
        await(() -> unread.size() == 1);
        assertEquals(List.of(CAROL), uids(unread));
        assertEquals(2, all.size());

        FriendRequestManager.INSTANCE.deleteRequest(CAROL);
        await(() -> all.size() == 1);
        assertTrue(FriendRequestManager.queryRequestInfos(realm, CAROL, false).isEmpty());
    }

    @Test
    public void anApplyWithoutADescriptionIsIgnored() throws Exception {
        RealmResults<ROFriendRequest> unread = FriendRequestManager.queryFriendRequests(realm, true, false);
        FriendRequestHandler.INSTANCE.handleBuddyApply(apply(BOB, 1, 1000L).setDescription(""));
        FriendRequestHandler.INSTANCE.handleBuddyApply(apply(CAROL, 2, 2000L));
        await(() -> unread.size() == 1);
        assertEquals(List.of(CAROL), uids(unread));
    }

    private static ServerMember member(String uid, int relationType) {
        ServerMember member = new ServerMember();
        member.setUid(uid);
        member.setName(uid.substring(5));
        member.setRelationType(relationType);
        return member;
    }

    private static ServerGroup group(String id, String name, ServerMember... members) {
        ServerGroup group = new ServerGroup();
        group.setGroupId(id);
        group.setName(name);
        group.setAlias(StringUtil.toPinyinNoTone(name));
        for (ServerMember member : members) member.setMemberId(ServerMember.joinKey(id, member.getUid()));
        return group.withMembers(List.of(members));
    }

    @Test
    public void groupsKeepTheirMembersAndTheirChat() throws Exception {
        GroupSync.saveGroup(group("9999-g1", "Team", member(CAROL, 257), member(BOB, 256)));
        GroupSync.saveGroup(group("9999-g2", "Alpha"));
        RealmResults<ServerGroup> groups = GroupSync.findAllGroups(realm, false);
        assertEquals("Alpha", groups.get(0).getName());
        ServerGroup team = groups.get(1);
        assertEquals("Team", team.getName());
        // the user is added to each group; members by relation type
        assertEquals(List.of(BOB, CAROL, ME), uids(GroupSync.queryGroupMembers(realm, "9999-g1", false)));
        assertEquals(BOB, team.getOwner().where().equalTo("uid", BOB).findFirst().getServerFriend().getUid());

        // the server's full member list: a new name, a new member, one member gone
        AtomicBoolean refreshed = new AtomicBoolean();
        Observable.wrap(GroupTasks.refreshGroupFromJson("{\"IsPartialUpdate\":false,\"Rid\":\"9999-g1\",\"RelationList\":["
                + "{\"Rid\":\"" + BOB + "\",\"DisplayName\":\"Robert\",\"RelationType\":256},"
                + "{\"Rid\":\"9999_dave\",\"DisplayName\":\"Dave\",\"RelationType\":256},"
                + "{\"Rid\":\"" + ME + "\",\"DisplayName\":\"Ann\",\"RelationType\":259}]}"))
                .doOnComplete(() -> refreshed.set(true)).subscribe();
        await(refreshed::get);
        RealmResults<ServerMember> members = GroupSync.queryGroupMembers(realm, "9999-g1", false);
        assertEquals(List.of(BOB, "9999_dave", ME), uids(members));
        assertEquals("Robert", members.get(0).getName());
        assertEquals(3, team.getOwner().size());

        receive(text("9999-g1", BOB, 1, "hi all", 1000L));
        assertEquals(List.of("9999-g1"), uids(ConversationManager.INSTANCE.queryConversations(realm, true)));
        Conversation chat = ConversationManager.INSTANCE.getConversation(realm, "9999-g1");
        assertEquals("Team", chat.getLastCallLog().getName());

        // the server renames the group (on a worker, after the request): its chat and messages follow
        onWorker(() -> GroupTasks.updateGroupFromProperties(
                new TripleHolder("9999-g1", "{\"Rid\":\"9999-g1\",\"Properties\":{\"Name\":\"Team B\"}}")));
        assertEquals("Team B", team.getName());
        assertEquals("Team B", chat.getName());
        assertEquals("Team B", chat.getLastCallLog().getName());
    }
}
