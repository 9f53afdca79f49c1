/*
 * Reconciles the phone's address book with the Contact rows stored in Realm, links contacts to
 * ServerFriend records, and posts a ContactRefreshEvent when the run ends. startSync builds a
 * single RxJava chain: permission check, observer registration, buildContactDiff, upload batching
 * through ContactUploader, a phone-to-uid map from UeListUtils, and persistContactDiff inside one
 * Realm transaction. TripleHolder carries data between stages and changes shape at each step:
 * (phones, added, updated), then (batch, diff), then (phoneMap, added, updated). The volatile
 * started flag is shared by all callers and marks a run as in flight, and a per-uid AppSettings
 * key records that a save has committed.
 */
package app.contact;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity;

import account.ContactUploader;
import account.NetworkTransformers;
import account.TripleHolder;
import account.UeListUtils;

import account.store.AppSettings;

import app.calllog2.Conversation;
import app.errors.ErrorCodeException;
import app.friend2.FriendNames;
import app.friend2.FriendOps;
import app.message.RealmHelper;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import util.PermissionHelper;
import app.util2.StoreChannel;
import app.util2.StringUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

// 同步通讯录数据及事件分发。
public abstract class ContactSyncManager {

    // 避免重复执行同步。
    public static volatile boolean started;

    /**
     * Any error from a stage is logged and turned into an empty completion, so callers never see a
     * failure. doFinally still clears the flag and posts the refresh event on success and on
     * failure.
     */
    public static void startSync(Context appContext) {
        // started is set when the chain is subscribed and cleared in doFinally, so a call made
        // while a run is in flight does nothing.
        if (!started) {
            Observable.just(appContext.getApplicationContext())
                    .map(ContactSyncManager::checkReadContactsPermission)
                    .doOnNext(ContactSyncManager::registerContactObserver)
                    .flatMap(ContactSyncManager::loadContactDiff)
                    .flatMap(ContactSyncManager::applyContactFilter)
                    .flatMap(ContactSyncManager::resolveServerFriends)
                    .flatMap(ContactSyncManager::saveContactsRx)
                    .doOnNext(ContactSyncManager::logStartOk)
                    .doOnError(ContactSyncManager::logStartFail)
                    .onErrorResumeWith(Observable.empty())
                    .doOnSubscribe(ContactSyncManager::setStarted)
                    .doOnSubscribe(ContactSyncManager::logStart)
                    .doFinally(ContactSyncManager::clearStarted)
                    .doFinally(ContactSyncManager::postSyncEvent)
                    .subscribe();
        }
    }

    /**
     * The Disposable argument is ignored; it exists only so the method fits doOnSubscribe.
     */
    public static void setStarted(final Disposable disposable) {
        started = true;
    }

    public static void clearStarted() {
        started = false;
    }

    public static void logStart(final Disposable disposable) {
        LogUtil.d("ContactManager", "start");
    }

    public static void logStartOk(Boolean isSynced) {
        LogUtil.d("ContactManager", "start ok");
    }

    public static void logStartFail(Throwable throwable) {
        LogUtil.errorWithThrowable("ContactManager", "start fail", throwable);
    }

    /**
     * The key includes the current profile uid, so each signed-in account has its own synced
     * marker.
     */
    public static void markContactsSynced() {

        // 标记已经完成同步
        AppSettings.putBoolean("contact_synced_" + JTProfileManager.getInstance().getUid(), true);

    }

    /**
     * Only the presence of the key is checked, not its stored value.
     */
    public static boolean isContactSynced() {
        return AppSettings.containsKey("contact_synced_" + JTProfileManager.getInstance().getUid());
    }

    // 检测是否已读取联系人权限。
    public static Context checkReadContactsPermission(Context appContext) {
        // Permission bit 1 is cleared when access is missing and set when it is granted;
        // applyContactFilter reads the same bit later in the chain.
        if (!PermissionHelper.Companion.hasPermission(appContext, "android.permission.READ_CONTACTS")) {
            JTProfileManager.getInstance().removePermissionFlag(1);
            // Exceptions.propagate wraps the checked ErrorCodeException so it can be thrown from a
            // map function and reach doOnError as the stream error.
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("no read contacts permission"));
        }
        JTProfileManager.getInstance().addPermissionFlag(1);
        return appContext;
    }

    public static void registerContactObserver(Context appContext) {
        ContactObserverManager.getInstance().registerObserver(appContext);
    }

    // 2.1 加载设备联系人，对比本地，同步增量。
    public static ObservableSource<TripleHolder> loadContactDiff(Context appContext) {
        // buildContactDiff does the Realm reads and deletions inside this map, with threading set
        // by backgroundToMainTransformer.
        return Observable.just(appContext)
                .map(ContactSyncManager::buildContactDiff)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    // 新增联系人及未隐藏的更新联系人。
    public static LinkedList collectPendingContacts(TripleHolder diffHolder) {
        // Result is untyped: new contacts first, then updated contacts whose hidden flag is false.
        LinkedList pending = new LinkedList<>();
        pending.addAll((Collection) diffHolder.getSecond());
        for (Contact contact : (LinkedList<Contact>) diffHolder.getThird()) {
            if (!contact.isHidden()) {
                pending.add(contact);
            }
        }
        return pending;
    }

    // 2.2 收集待上传的联系人。
    public static ObservableSource<TripleHolder> applyContactFilter(TripleHolder diffHolder) {
        // 权限标记位 1 置位时才上传。
        if ((JTProfileManager.getInstance().getPermissionFlags() & 1) == 1) {
            // zipWith pairs items by position and Observable.just emits once, so only the first
            // value from splitBatches is paired with the diff. The result is a two-part
            // TripleHolder whose second part is the original diff.
            return Observable.just(diffHolder)
                    .map(ContactSyncManager::collectPendingContacts)
                    .flatMap(ContactUploader::splitBatches)
                    .zipWith(Observable.just(diffHolder),
                            (phones, diff) -> new TripleHolder(phones, diff));
        } else {
            // Without the permission bit, the literal true takes the place of the batch.
            // resolveServerFriends reads only the second part, so later stages work the same
            // either way.
            return Observable.just(true)
                    .zipWith(Observable.just(diffHolder),
                            (ps, diff) -> new TripleHolder(ps, diff));
        }
    }

    // 2.3 转化增量联系人为更新关系列表。
    public static ObservableSource<TripleHolder> resolveServerFriends(TripleHolder diffHolder) {
        // The second part is the (phones, added, updated) triple from buildContactDiff; its first
        // part is the list of phone URIs sent to filterAndChunk.
        final TripleHolder diff = (TripleHolder) diffHolder.getSecond();
        // As with zipWith above, only the first map emitted by filterAndChunk is used, because the
        // other source emits a single item.
        return Observable.zip(
                UeListUtils.filterAndChunk((List) diff.getFirst()),
                Observable.just(diffHolder),
                (p, d) -> ContactSyncManager.withPhoneMap((Map) p, d));
    }

    public static ObservableSource<Boolean> saveContactsRx(TripleHolder diffHolder) {
        // isReady replaces the holder with true, so logStartOk receives a Boolean whatever
        // persistContactDiff did.
        return Observable.just(diffHolder)
                .doOnNext(ContactSyncManager::persistContactDiff)
                .map(ContactSyncManager::isReady)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    // 2.4 存储通讯录关系列表。
    public static void persistContactDiff(TripleHolder diffHolder) {
        final LinkedList<Contact> added = (LinkedList<Contact>) diffHolder.getSecond();
        final LinkedList<Contact> updated = (LinkedList<Contact>) diffHolder.getThird();
        // Keys are phone URIs and values are uids as returned by the lookup; a phone with no entry
        // gives a null uid.
        final Map<String, String> phoneMap = (Map<String, String>) diffHolder.getFirst();

        // try-with-resources closes the Realm after commit or cancel, so this instance is separate
        // from the one used in buildContactDiff.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                final List<Contact> needUpdateFriendsContacts = new ArrayList<>();
                // Each new contact is linked to a ServerFriend found or created from its uid.
                // Contacts whose uid passes isReservedUnderscoreId also keep that uid and are
                // hidden.
                for (Contact contact : added) {
                    final String uid = phoneMap.get(contact.getPhoneUri());
                    final ServerFriend inserted = FriendOps.findOrCreateFriend(realm,
                            Person.fromContact(contact).setUid(uid)
                    );
                    contact.setServerFriend(inserted);
                    if (MtcUserUtils.isReservedUnderscoreId(uid)) {
                        contact.setUid(uid);
                        contact.setHidden(true);
                        if (contact.getServerFriend() != null && !contact.getServerFriend().isFriend() && !contact.getServerFriend().isBlacklist()) {
                            needUpdateFriendsContacts.add(contact);
                        }
                    }
                }
                if (needUpdateFriendsContacts.size() > 0 && !StoreChannel.isKidsMode() && !(JTApp.getTopActivity() instanceof JTSignUpSupportActivity)) {
                    needUpdateFriendsContacts.get(0).getName();
                    if (needUpdateFriendsContacts.size() > 1) {
                        for (int i = 1; i < Math.min(needUpdateFriendsContacts.size(), 3); i++) {
                            needUpdateFriendsContacts.get(i).getName();
                        }
                    }
                }
                // The new contacts are saved only after their ServerFriend links and hidden flags
                // are set in the loop above.
                ContactSaver.saveContacts(realm, added);

                final List<String> uids = new ArrayList<>();
                // updated can hold both a detached copy of a stored row and the device version of
                // the same number, so the lookups below go by value rather than by object.
                for (Contact contact : updated) {
                    final String uid = phoneMap.get(contact.getPhoneUri());
                    // Values whose uid passes isReservedUnderscoreId are only collected here and
                    // are re-linked after this loop, once all renames are done.
                    if (MtcUserUtils.isReservedUnderscoreId(uid)) {
                        uids.add(contact.getValue());
                    } else if (contact.getServerFriend() == null) {
                        final ServerFriend person = FriendOps.findOrCreateFriend(realm,
                                Person.fromContact(contact)
                        );
                        // 找到好友时关联到已存储的联系人。
                        if (person != null) {
                            // contact may be a detached copy or a device object, so the link is
                            // written to the managed row found by value.
                            final Contact c = realm.where(Contact.class)
                                    .equalTo("value", contact.getValue()).findFirst();
                            if (c != null) {
                                c.setServerFriend(person);
                            }
                        }

                    }
                    // This matches only a stored row with the same value and a different name.
                    // When the device name is unchanged it finds nothing and writes nothing.
                    final Contact c = realm.where(Contact.class)
                            .equalTo("value", contact.getValue())
                            .and()
                            .notEqualTo("name", contact.getName())
                            .findFirst();
                    if (c != null) {
                        c.setName(contact.getName());
                    }
                }
                // 更新好友关联关系。
                if (uids.size() > 0) {
                    final List<ServerFriend> needUpdateFriends = new ArrayList<>();
                    for (String value : uids) {
                        final Contact updateContact = realm.where(Contact.class)
                                .equalTo("value", value)
                                .findFirst();
                        if (updateContact == null) {
                            continue;
                        }
                        final String uid = phoneMap.get(updateContact.getPhoneUri());
                        // An existing friend record found for the contact is copied out before
                        // being deleted. The copy with the new uid then goes through
                        // linkRelations, which replaces the old managed object.
                        RealmObject updated_ = FriendOps.findOrUpdateFriend(realm,
                                Person.fromContact(updateContact), false
                        );
                        final ServerFriend serverFriend;
                        if (updated_ != null) {
                            // copyFromRealm is called before deleteFromRealm because a deleted
                            // managed object can no longer be read.
                            serverFriend = ((ServerFriend) realm.copyFromRealm(updated_)).withUid(uid);
                            updated_.deleteFromRealm();
                        } else {
                            serverFriend = FriendOps.findOrCreateFriend(realm,
                                    Person.fromContact(updateContact).setUid(uid));
                        }
                        final ServerFriend ser = ServerFriend.linkRelations(realm, serverFriend);
                        updateContact.setUid(uid);
                        updateContact.setServerFriend(ser);
                        updateContact.setHidden(true);
                        needUpdateFriends.add(ser);
                    }
                    // Each friend is copied out so its phone and uid can be read as plain values
                    // while call logs and conversations are updated in the same transaction.
                    for (ServerFriend friend : needUpdateFriends) {
                        final ServerFriend f = realm.copyFromRealm(friend);
                        // Rows saved under the phone number as uid are moved to the account uid,
                        // so history follows the newly linked account.
                        for (CallLog log : realm.where(CallLog.class).equalTo("uid", f.getPhone()).findAll()) {
                            log.setUid(f.getUid());
                        }
                        for (Conversation conversation : realm.where(Conversation.class).equalTo("uid", f.getPhone()).findAll()) {
                            conversation.setUid(f.getUid());
                        }
                        if (f.isFriend()) {
                            MessageManager.addRegisteredMessage(realm, f);
                        } else {
                            // isContactSynced is read before this run's markContactsSynced, so on
                            // an account's first sync the non-friend branch is skipped.
                            if (!f.isBlacklist() && isContactSynced()) {
                                FriendNames.getDisplayName(f);
                                Contact updateContact = friend.getContactRefValue().first(null);
                                if (updateContact != null) {
                                    updateContact.getName();
                                }
                            }

                        }
                    }

                    if (needUpdateFriendsContacts.size() > 0) {
                        needUpdateFriendsContacts.get(0).getName();
                        if (needUpdateFriendsContacts.size() > 1) {
                            for (int i = 1; i < Math.min(needUpdateFriendsContacts.size(), 3); i++) {
                                needUpdateFriendsContacts.get(i).getName();
                            }
                        }
                    }
                }
                // markContactsSynced runs only after a successful commit. Any Throwable before it
                // lands in the catch, where the transaction is cancelled and the marker is not
                // set.
                realm.commitTransaction();
                markContactsSynced();
            } catch (Throwable e) {
                // The error is not rethrown, so saveContactsRx still emits true and the chain
                // reports start ok.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    public static Boolean isReady(TripleHolder diffHolder) {
        return true;
    }

    // 转化更新关系为待更新关系列表。
    public static TripleHolder withPhoneMap(Map phones, TripleHolder diffHolder) {
        // The phone list from the diff is dropped here, and the map from filterAndChunk takes the
        // first slot that persistContactDiff reads.
        return new TripleHolder(phones,
                ((TripleHolder) diffHolder.getSecond()).getSecond(),
                ((TripleHolder) diffHolder.getSecond()).getThird());
    }

    // 对比设备联系人与本地存储，生成上传号码、新增和更新列表。
    public static TripleHolder buildContactDiff(Context appContext) {
        // The Realm is closed when this method returns or throws. That is why stored rows put into
        // updated are detached with copyFromRealm.
        try (final Realm realm = RealmHelper.getRealm()) {
            // 获取设备联系人列表。
            final List<ContactInfo> sysContacts = ContactManager.getContacts(appContext);
            // 获取已经存在的通讯录关系列表。
            final RealmResults<Contact> souContacts = realm.where(Contact.class).findAll();
            // With no device contacts and no stored contacts, the run ends with error -105 before
            // any maps are built.
            if (sysContacts.size() == 0 && souContacts.size() == 0) {
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException(-105, "empty contact relative list"));
            }

            // 设备联系人
            final Map<String, Contact> sysMap = new HashMap<>();
            // 源头联系人
            final Map<String, Contact> souMap = new HashMap<>();
            // 上传联系人列表
            final LinkedList<String> phones = new LinkedList<>();
            final LinkedList<Contact> added = new LinkedList<>();
            final LinkedList<Contact> updated = new LinkedList<>();
            final LinkedList<String> removed = new LinkedList<>();
            // The user's own number is excluded, so it can never be added or linked as a contact.
            final String mePhone = JTProfileManager.getInstance().getPhone();

            try {
                for (ContactInfo contactInfo : sysContacts) {
                    final String phone = contactInfo.getNumber();
                    if (TextUtils.equals(phone, mePhone)) {
                        continue;
                    }
                    final String name = contactInfo.getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.setValue(phone);
                    contact.setAndroidContactId(contactInfo.getId());
                    contact.setName(name);
                    contact.setNameSortKey(StringUtil.toPinyinNoTone(name));
                    // Keyed by phone number: when two device entries share a number, the later one
                    // replaces the earlier.
                    sysMap.put(phone, contact);
                }
            } catch (OutOfMemoryError e) {
                LogUtil.errorWithThrowable("ContactManager", "oom1", e);
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("device contact list incomplete"));
            }

            // An OutOfMemoryError here is only logged. Stored rows after the failure point are
            // absent from souMap, so matching device numbers count as added.
            try {
                LinkedList<Contact> tempContact = new LinkedList<>();
                // 每 200 个一批处理。
                for (int i = 0; i < souContacts.size(); i++) {
                    tempContact.add(souContacts.get(i));
                    // Batches are flushed at 200 entries or at the last index. For 450 stored
                    // rows, flushes happen at i = 199, 399 and 449 with sizes 200, 200 and 50.
                    if (tempContact.size() == 200 || i == souContacts.size() - 1) {
                        for (Contact contact : tempContact) {
                            souMap.put(contact.getValue(), contact);
                            // 已是保留账号的联系人不加入更新列表。
                            if (!TextUtils.isEmpty(contact.getDisplayName())
                                && MtcUserUtils.isReservedUnderscoreId(contact.getDisplayName())) {
                                continue;
                            }
                            // Every stored contact whose display name does not pass
                            // isReservedUnderscoreId starts in updated with its phone URI queued.
                            // Rows that are gone or renamed are adjusted by the loops below.
                            updated.add(realm.copyFromRealm(contact));
                            phones.add(contact.getPhoneUri());
                        }
                        tempContact.clear();
                    }
                }
            } catch (OutOfMemoryError e) {
                LogUtil.errorWithThrowable("ContactManager", "oom2", e);
            }

            // 检查增量新增通讯录关系列表。
            for (Map.Entry<String, Contact> sou : sysMap.entrySet()) {
                // A device number with no stored row becomes a new Contact, and its phone URI is
                // added to the upload list.
                if (!souMap.containsKey(sou.getKey())) {
                    added.add(sou.getValue());
                    phones.add(sou.getValue().getPhoneUri());
                }
            }

            // 检查增量删除通讯录关系列表。
            for (Map.Entry<String, Contact> sou : souMap.entrySet()) {
                // A stored number missing from the device is queued for deletion and dropped from
                // updated.
                if (!sysMap.containsKey(sou.getKey())) {
                    removed.add(sou.getKey());
                    for (Iterator<Contact> it = updated.iterator(); it.hasNext(); ) {
                        if (TextUtils.equals(it.next().getValue(), sou.getKey())) {
                            it.remove();
                        }
                    }
                    // LinkedList.remove takes out only the first matching phone URI.
                    phones.remove(sou.getValue().getPhoneUri());
                }
            }

            // 检查更新通讯录关系列表。
            for (Map.Entry<String, Contact> sou : souMap.entrySet()) {
                // The device copy is appended for renamed numbers, so persistContactDiff can apply
                // the new name to the stored row.
                if (sysMap.containsKey(sou.getKey())
                        && !TextUtils.equals(sysMap.get(sou.getKey()).getName(), sou.getValue().getName())) {
                    updated.add(sysMap.get(sou.getKey()));
                }
            }


            // 没有任何增量。
            if (added.size() == 0 &&
                    removed.size() == 0 &&
                    updated.size() == 0) {
                // Error -105 marks a run with nothing to sync; it follows the same
                // log-and-complete path as other errors.
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException(-105, "all list size is 0"));
            }

            // 删除已不存在的联系人。
            if (removed.size() > 0) {
                // Deletion happens here, before upload or save, so it stays in effect even if a
                // later stage fails.
                ContactSaver.deleteContacts(realm, removed);
            }

            // 增量上传。
            if (added.size() > 0 || updated.size() > 0) {
                // Reached with only removals, the method deletes and then ends with error -105
                // instead of returning.
                return new TripleHolder(phones, added, updated);
            } else {
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException(-105, "added list and update list size is 0"));
            }
        }
    }

    /**
     * Called from doFinally on every run, including failed or empty ones, so subscribers refresh
     * after each attempt.
     */
    public static void postSyncEvent() {
        EventBus.getDefault().post(new contacts.ContactRefreshEvent());
    }

}
