/*
 * Looks up another user by family ID, CyvaBex ID or phone and emits that user as a ServerFriend
 * filled with the latest profile. Each lookup first answers with the signed-in user's own record
 * when the key matches it. Otherwise the key becomes a user URI, mapPairFlow resolves it to a uid,
 * the matching Realm record is found or created and copied out, and MessageSender.getFriendAsync
 * supplies the profile that applyFrom merges in. The ID and phone paths also store the friend in
 * the main Realm at call time, and store it again in a per-call Realm once the uid is known.
 */
package friend.lookup;

import app.errors.ErrorCodeException;
import app.friend2.FriendOps;
import app.group.MessageSender;
import app.group.UserInfo;
import app.message.MainRealmHolder;
import app.util2.AccountNameValidator;
import app.util2.MtcUserUtils;

import account.NetworkTransformers;
import account.UeListUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import io.realm.Realm;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.functions.Function;

public abstract class FriendLookup {

    /**
     * The family ID is compared ignoring case, unlike the ID and phone checks below. Nothing is
     * stored before the lookup; queryServerFriend finds or creates the record from the uid.
     */
    public static Observable<ServerFriend> findFriendByFamilyId(String familyId) {
        if (familyId.equalsIgnoreCase(JTProfileManager.getInstance().getFamilyId())) {
            return Observable.just(JTProfileManager.getInstance().toServerFriend());
        }
        return UeListUtils.mapPairFlow(MtcUserUtils.formatUserUri("familyId", familyId))
                .map(new Function<String, ServerFriend>() {
                    @Override
                    public ServerFriend apply(String uid) {
                        return queryServerFriend(uid);
                    }
                })
                .flatMap(new Function<ServerFriend, ObservableSource<ServerFriend>>() {
                    @Override
                    public ObservableSource apply(ServerFriend friend) {
                        return loadProfileByFamilyId(friend);
                    }
                });
    }

    public static Observable<ServerFriend> findFriendByCyvaBexId(final AccountNameValidator validator, final String cyvabexId) {
        // A non-zero validator result becomes the error reason, and nothing is looked up or
        // stored.
        int code = validator.validate(cyvabexId, false);
        if (code != 0) {
            return Observable.error(new ErrorCodeException(code, "CyvaBex ID is not standard"));
        }

        if (cyvabexId.equals(JTProfileManager.getInstance().getCyvabexId())) {
            return Observable.just(JTProfileManager.getInstance().toServerFriend());
        }

        // Runs when this method is called, before any subscription. The main Realm gets a record
        // keyed by the username URI, and a detached copy of it goes on, or the bare friend if null
        // comes back.
        ServerFriend virtualFriend = new ServerFriend();
        virtualFriend.withCyvabexId(cyvabexId);
        ServerFriend managed = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(),
                Person.fromServerFriend(virtualFriend)
                        .setUri(MtcUserUtils.formatUserUri("username", cyvabexId))
                        .setCyvaBexId(cyvabexId));
        if (managed != null) {
            virtualFriend = MainRealmHolder.obtainMainRealm().copyFromRealm(managed);
        }
        final ServerFriend ego = virtualFriend;
        // zipWith with just(ego) pairs only the first uid that is resolved.
        return UeListUtils.mapPairFlow(MtcUserUtils.formatUserUri("username", ego.getCyvabexId()))
                .zipWith(Observable.just(ego),
                        (uid, friend) -> withUpdatedId(uid, friend))
                .flatMap(new Function<ServerFriend, ObservableSource<ServerFriend>>() {
                    @Override
                    public ObservableSource apply(ServerFriend friend) {
                        return saveFriendByUsernameAsync(friend);
                    }
                })
                .flatMap(new Function<ServerFriend, ObservableSource<ServerFriend>>() {
                    @Override
                    public ObservableSource apply(ServerFriend friend) {
                        return loadProfileByUsername(friend);
                    }
                });
    }

    /**
     * Same steps as findFriendByCyvaBexId, keyed by the phone URI and with no format check.
     */
    public static Observable<ServerFriend> findFriendByPhone(final String phone) {
        if (phone.equals(JTProfileManager.getInstance().getPhone())) {
            return Observable.just(JTProfileManager.getInstance().toServerFriend());
        }

        ServerFriend virtualFriend = new ServerFriend();
        virtualFriend.withPhone(phone);
        ServerFriend managed = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(),
                Person.fromServerFriend(virtualFriend)
                        .setUri(MtcUserUtils.formatUserUri("phone", phone))
                        .setPhone(phone));
        if (managed != null) {
            virtualFriend = MainRealmHolder.obtainMainRealm().copyFromRealm(managed);
        }
        final ServerFriend ego = virtualFriend;
        return UeListUtils.mapPairFlow(MtcUserUtils.formatUserUri("phone", ego.getPhone()))
                .zipWith(Observable.just(ego),
                        (uid, friend) -> withUpdatedPhone(uid, friend))
                .flatMap(new Function<ServerFriend, ObservableSource<ServerFriend>>() {
                    @Override
                    public ObservableSource apply(ServerFriend friend) {
                        return saveFriendByPhoneAsync(friend);
                    }
                })
                .flatMap(new Function<ServerFriend, ObservableSource<ServerFriend>>() {
                    @Override
                    public ObservableSource apply(ServerFriend friend) {
                        return loadProfileByPhone(friend);
                    }
                });
    }

    /**
     * Creates a record holding only the uid when none exists, then returns a detached copy, so
     * later changes do not touch the stored record.
     */
    public static ServerFriend queryServerFriend(String uid) {
        ServerFriend virtualFriend = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(), Person.create(null, uid, null));
        return MainRealmHolder.obtainMainRealm().copyFromRealm(virtualFriend);
    }

    /**
     * Zipping the profile with just(friend) emits one friend, namely the result of applyFrom.
     */
    public static ObservableSource loadProfileByFamilyId(ServerFriend friend) {
        return MessageSender.getFriendAsync(friend.getUid())
                .zipWith(Observable.just(friend),
                        (profile, current) -> applyProfileByFamilyId(profile, current));
    }

    public static ServerFriend applyProfileByFamilyId(UserInfo p, ServerFriend friend) {
        return friend.applyFrom(p);
    }

    /**
     * When the server uid matches, the full record is kept. Otherwise the stored record of the new
     * uid (a new one when there is none) takes the ID: a friend synced without it stays a friend.
     */
    public static ServerFriend withUpdatedId(String uid, ServerFriend friend) {
        // For example, if the stored record has uid A but the server resolves uid B, the record
        // for B is fetched or created and given the searched ID, and A's record is left as it was.
        if (uid.equals(friend.getUid())) {
            return friend;
        }
        ServerFriend f = queryServerFriend(uid);
        f.withCyvabexId(friend.getCyvabexId());
        return f;
    }

    public static ObservableSource saveFriendByUsernameAsync(ServerFriend friend) {
        return Observable.just(friend)
                .doOnNext(item -> saveFriendByUsername(item))
                .compose(NetworkTransformers.<ServerFriend>backgroundToMainTransformer());
    }

    /**
     * Opens its own Realm for this call and closes it through try-with-resources. The record is
     * keyed by the username URI of the friend's ID after withUpdatedId.
     */
    public static void saveFriendByUsername(ServerFriend friend) {
        try (Realm realm = MainRealmHolder.newThreadRealm()) {
            FriendOps.findOrCreateFriend(realm, Person.fromServerFriend(friend)
                    .setUri(MtcUserUtils.formatUserUri("username", friend.getCyvabexId())));
        }
    }

    public static ObservableSource loadProfileByUsername(ServerFriend friend) {
        return MessageSender.getFriendAsync(friend.getUid())
                .zipWith(Observable.just(friend),
                        (profile, current) -> applyProfileByUsername(profile, current));
    }

    public static ServerFriend applyProfileByUsername(UserInfo p, ServerFriend friend) {
        return friend.applyFrom(p);
    }

    /**
     * Same rule as withUpdatedId: a mismatch takes the stored record of the new uid with the phone.
     */
    public static ServerFriend withUpdatedPhone(String uid, ServerFriend friend) {
        if (uid.equals(friend.getUid())) {
            return friend;
        }
        ServerFriend f = queryServerFriend(uid);
        f.withPhone(friend.getPhone());
        return f;
    }

    /**
     * Same save as saveFriendByUsernameAsync, keyed by the phone URI.
     */
    public static ObservableSource saveFriendByPhoneAsync(ServerFriend friend) {
        return Observable.just(friend)
                .doOnNext(item -> saveFriendByPhone(item))
                .compose(NetworkTransformers.<ServerFriend>backgroundToMainTransformer());
    }

    public static void saveFriendByPhone(ServerFriend friend) {
        try (Realm realm = MainRealmHolder.newThreadRealm()) {
            FriendOps.findOrCreateFriend(realm, Person.fromServerFriend(friend)
                    .setUri(MtcUserUtils.formatUserUri("phone", friend.getPhone())));
        }
    }

    /**
     * Same merge as loadProfileByFamilyId, applied to the friend saved by phone.
     */
    public static ObservableSource loadProfileByPhone(ServerFriend friend) {
        return MessageSender.getFriendAsync(friend.getUid())
                .zipWith(Observable.just(friend),
                        (profile, current) -> applyProfileByPhone(profile, current));
    }

    public static ServerFriend applyProfileByPhone(UserInfo p, ServerFriend friend) {
        return friend.applyFrom(p);
    }
}
