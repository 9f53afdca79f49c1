package com.cyvabex.cloud.lemon;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Stand-in for the cloud behind the communications SDK (com.cyvabex.cloud.lemon), a hosted service
 * that can't be had here. It is a small server in this process: it keeps accounts (sign-up, login
 * with a password or an issued token, logout), their ids and properties, buddies and groups; it
 * delivers IM messages between the accounts that it holds (kept until the receiver logs in), pushes the
 * service's server messages (sendServerMessage; an SMS to a second-phone number comes so from the back end's
 * receiveSms) to the clients subscribed to their type, and carries call and conference signalling between
 * their clients. Calls carry no media.
 * <p>
 * Each {@link Client} is one device. The static Mtc* classes drive {@link #local()}, whose results
 * go to the notify method that the app registers with Mtc_CliSetJavaNotify; a test makes more
 * clients with {@link #newClient} to play the other side, and drives them through the same static
 * calls with {@link #actAs}. Every result is a notification (name, cookie, JSON info) posted to
 * the main looper, as the SDK posts them from its own thread.
 */
public final class MtcCloud {
    /** Status and reason codes that the app's code reads. */
    public static final int CODE_CREDENTIALS_INVALID = 57603;
    public static final int CODE_ACCOUNT_NOT_EXIST = 57604;
    public static final int CODE_ACCOUNT_EXISTS = 57605;
    public static final int CODE_NOT_LOGGED_IN = 57610;
    public static final int CODE_NOT_FOUND = 2004;
    public static final String DOMAIN = "cloud";

    private static final MtcCloud INSTANCE = new MtcCloud();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The device that the static SDK calls of this thread act as, while {@link #actAs} runs. */
    private static final ThreadLocal<Client> ACTING = new ThreadLocal<>();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Call> calls = new HashMap<>();
    final Map<String, Conf> confs = new HashMap<>();
    /** One numbering of messages per conversation (a pair of accounts, or a group), both ways. */
    final Map<String, AtomicInteger> msgIds = new HashMap<>();
    final List<Client> clients = new ArrayList<>();
    /** Phones whose SMS code the back end verified, with the time: see {@link #smsVerified}. */
    final Map<String, Long> smsVerified = new HashMap<>();
    final AtomicInteger ids = new AtomicInteger(1000);
    private Client local = new Client("local");

    public static MtcCloud get() {
        return INSTANCE;
    }

    /** The client that the static SDK calls act on. */
    public static Client local() {
        Client acting = ACTING.get();
        return acting != null ? acting : INSTANCE.local;
    }

    /**
     * Runs static SDK calls (the Mtc* API) on this thread as another device, as that device's app
     * would make them, e.g. a test's peer answering a call; other threads keep the local device.
     */
    public static <T> T actAs(Client client, Supplier<T> calls) {
        ACTING.set(client);
        try {
            return calls.get();
        } finally {
            ACTING.remove();
        }
    }

    /**
     * Forgets every account, group, call, reservation and client: a fresh cloud and a fresh local
     * device, which keeps the notify target that the app registered.
     */
    public static synchronized void reset() {
        INSTANCE.accounts.clear();
        INSTANCE.groups.clear();
        INSTANCE.calls.clear();
        INSTANCE.confs.clear();
        INSTANCE.msgIds.clear();
        INSTANCE.clients.clear();
        INSTANCE.smsVerified.clear();
        MtcBuddy.clear();
        MtcConf2.clear();
        Sink sink = INSTANCE.local.sink;
        INSTANCE.local = new Client("local");
        INSTANCE.local.sink = sink;
    }

    /** A further device, whose notifications go to the given sink. */
    public static Client newClient(String deviceId, Sink sink) {
        Client client = new Client(deviceId);
        client.sink = sink;
        return client;
    }

    public interface Sink {
        void onNotification(String name, int cookie, String info);
    }

    // ------------------------------------------------------------------ model

    static final class Account {
        final String uid;
        String password;
        final Map<String, String> ids = new LinkedHashMap<>();
        final Map<String, String> props = new LinkedHashMap<>();
        final Map<String, JSONObject> relations = new LinkedHashMap<>();
        final Map<String, Long> removedRelations = new HashMap<>();
        final List<String[]> pending = new ArrayList<>();
        /** Server messages (MtcCliTypeKey, MtcCliParamesKey) kept until a client subscribes to their type. */
        final List<JSONObject> serverMessages = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
        /** The device ids that have signed in to the account. */
        final List<String> devices = new ArrayList<>();
        long relationsTime;
        String status = "";

        Account(String uid) {
            this.uid = uid;
        }

        String uri() {
            return MtcUser.Mtc_UserFormUriX("uid", uid);
        }

        String displayName() {
            String name = props.get("Basic.NickName");
            return name != null ? name : uid;
        }
    }

    static final class Group {
        final String gid;
        String name;
        JSONObject props = new JSONObject();
        final Map<String, JSONObject> members = new LinkedHashMap<>();
        final Map<String, Boolean> imPush = new HashMap<>();
        long updateTime;

        Group(String gid) {
            this.gid = gid;
        }
    }

    static final class Call {
        final int id;
        final String serverId;
        Client caller;
        Client callee;
        int callerLeg;
        int calleeLeg;
        boolean video;
        String userData;
        long startTime;
        boolean talking;

        Call(int id, String serverId) {
            this.id = id;
            this.serverId = serverId;
        }
    }

    static final class Conf {
        final String number;
        final int confId;
        String title = "";
        String chairman;
        String data = "";
        String screenUser = "";
        boolean locked;
        final Map<String, Client> members = new LinkedHashMap<>();
        /** A group's meeting: its confMoreInfo (group, start and end notices) and its start notice's candidates. */
        JSONObject more = new JSONObject();
        final List<Account> candidates = new ArrayList<>();

        Conf(String number, int confId) {
            this.number = number;
            this.confId = confId;
        }
    }

    /** One device: its provision (the account it signs in with), its settings and its session. */
    public static final class Client {
        final String deviceId;
        final Map<String, String> prov = new HashMap<>();
        final Map<String, Map<String, String>> saved = new HashMap<>();
        final Map<String, Object> cfg = new HashMap<>();
        final Map<Integer, Call> legs = new HashMap<>();
        final Map<Integer, Conf> confLegs = new HashMap<>();
        String user = "";
        Account account;
        Sink sink;
        boolean started;

        Client(String deviceId) {
            this.deviceId = deviceId;
        }

        public String uid() {
            return account == null ? "" : account.uid;
        }

        /** Sign-in for a test's client: the account found by (idType, id) and its password. */
        public boolean login(String idType, String id, String password) {
            prov.clear();
            prov.put("IdType", idType);
            prov.put("Id." + idType, id);
            prov.put("Password", password);
            started = true;
            return INSTANCE.login(this) == MtcConstants.ZOK;
        }

        String id(String idType) {
            String id = prov.get("Id." + idType);
            return id == null ? "" : id;
        }

        void setId(String idType, String id) {
            prov.put("Id." + idType, id == null ? "" : id);
        }

        String get(String key) {
            String value = prov.get(key);
            return value == null ? "" : value;
        }
    }

    // ------------------------------------------------------------------ delivery

    /** Posts a notification to a client on the main looper; cookie 0 goes to broadcast listeners. */
    void post(Client client, String name, long cookie, Object info) {
        if (client == null) {
            return;
        }
        final String text = info == null ? "" : info.toString();
        MAIN.post(() -> {
            Sink sink = client.sink;
            if (sink != null) {
                sink.onNotification(name, (int) cookie, text);
            }
        });
    }

    /** Sends to every client of the account, or keeps it for the next login when none is on. */
    void deliver(Account to, String name, JSONObject info, boolean keep) {
        boolean sent = false;
        for (Client client : new ArrayList<>(clients)) {
            if (client.account == to) {
                post(client, name, 0, info);
                sent = true;
            }
        }
        if (!sent && keep) {
            to.pending.add(new String[]{name, info.toString()});
        }
    }

    /**
     * A system message (sender "0_1") of the service to the account's clients, kept for its next
     * login when none is on, as the app's back end sends one through the cloud.
     */
    public synchronized void sendSystem(String uid, String infoType, JSONObject parameters) {
        Account to = accounts.get(uid);
        if (to != null) {
            deliver(to, "MtcImSystemDidReceiveNotification", json("MtcImSenderUidKey", "0_1", "MtcImInfoTypeKey", infoType,
                    "MtcImMsgIdKey", msgIds.computeIfAbsent("0_1|" + uid, k -> new AtomicInteger()).incrementAndGet(),
                    "MtcImTimeKey", now(), "MtcImParametersKey", parameters.toString()), true);
        }
    }

    /**
     * A server message of the service (e.g. "JtSms": an SMS to a second-phone number) to the account's clients
     * that subscribed to its type (Mtc_CliSubServerMessage), kept until one does when none has.
     */
    public synchronized void sendServerMessage(String uid, String type, JSONObject parameters) {
        Account to = accounts.get(uid);
        if (to != null) {
            to.serverMessages.add(json("MtcCliTypeKey", type, "MtcCliParamesKey", parameters.toString()));
            flushServerMessages(to);
        }
    }

    /** Sends the account's kept server messages to its signed-in clients that subscribed to their types. */
    synchronized void flushServerMessages(Account account) {
        Iterator<JSONObject> kept = account.serverMessages.iterator();
        while (kept.hasNext()) {
            JSONObject message = kept.next();
            boolean sent = false;
            for (Client client : clients) {
                if (client.account == account && client.cfg.containsKey("MtcCli.Sub." + message.optString("MtcCliTypeKey"))) {
                    post(client, "MtcCliServerMessageReceivedNotification", 0, message);
                    sent = true;
                }
            }
            if (sent) {
                kept.remove();
            }
        }
    }

    void result(Client client, long cookie, String name, JSONObject info) {
        post(client, name, cookie, info == null ? new JSONObject() : info);
    }

    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    static JSONObject parse(String text) {
        try {
            return text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static JSONArray parseArray(String text) {
        try {
            return text == null || text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    long now() {
        return System.currentTimeMillis();
    }

    /** Account ids have the form the app tells its users by ("9999_" and a number). */
    String newUid() {
        return "9999_" + ids.incrementAndGet();
    }

    // ------------------------------------------------------------------ accounts

    synchronized Account find(String idType, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        if ("uid".equals(idType)) {
            return accounts.get(id);
        }
        for (Account account : accounts.values()) {
            if (id.equals(account.ids.get(idType))) {
                return account;
            }
        }
        return null;
    }

    /** Finds an account by uid, "idType:id" or a user uri. */
    synchronized Account resolve(String who) {
        if (who == null || who.isEmpty()) {
            return null;
        }
        if (MtcUser.Mtc_UserIsValidUri(who)) {
            return find(MtcUser.Mtc_UserGetIdTypeX(who), MtcUser.Mtc_UserGetId(who));
        }
        String target = who.startsWith("P2P/") ? who.substring(4) : who;
        Account account = accounts.get(target);
        if (account != null) {
            return account;
        }
        int colon = target.indexOf(':');
        return colon > 0 ? find(target.substring(0, colon), target.substring(colon + 1)) : null;
    }

    /** Creates an account from a JSON id list; the reason code when an id is taken. */
    synchronized int create(String idList, String password, String initialProps, String[] uidOut) {
        JSONArray list = parseArray(idList);
        Map<String, String> wanted = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String type = item.optString("MtcUeRelationTypeKey");
            String id = item.optString("MtcUeRelationIdKey");
            if (type.isEmpty() || id.isEmpty()) {
                continue;
            }
            if (find(type, id) != null) {
                return CODE_ACCOUNT_EXISTS;
            }
            wanted.put(type, id);
        }
        if (wanted.isEmpty()) {
            return CODE_ACCOUNT_NOT_EXIST;
        }
        Account account = new Account(newUid());
        account.password = password == null ? "" : password;
        account.ids.putAll(wanted);
        JSONArray props = parseArray(initialProps);
        for (int i = 0; i < props.length(); i++) {
            JSONObject item = props.optJSONObject(i);
            if (item != null) {
                account.props.put(item.optString("MtcUeInitialPropertyNameKey"),
                        item.optString("MtcUeInitialPropertyValueKey"));
            }
        }
        accounts.put(account.uid, account);
        uidOut[0] = account.uid;
        return 0;
    }

    /** Signs a client in with its provision: the id of its id type and a password or token. */
    synchronized int login(Client client) {
        if (!client.started) {
            return MtcConstants.ZFAILED;
        }
        String idType = client.get("IdType");
        Account account = find(idType, client.id(idType));
        int code = 0;
        if (account == null) {
            code = CODE_ACCOUNT_NOT_EXIST;
        } else {
            String secret = client.get("Password");
            if (secret.isEmpty() || !(secret.equals(account.password) || account.tokens.contains(secret))) {
                code = CODE_CREDENTIALS_INVALID;
            }
        }
        if (code != 0) {
            post(client, "MtcCliServerLoginDidFailNotification", 0,
                    json("MtcCliStatusCodeKey", code, "MtcCliReasonKey", code == CODE_ACCOUNT_NOT_EXIST
                            ? "ReasonAccountNotExist" : "ReasonAuthFailed"));
            return MtcConstants.ZOK;
        }
        client.account = account;
        account.devices.add(String.valueOf(client.cfg.get("MtcCli.DeviceId")));
        if (!clients.contains(client)) {
            clients.add(client);
        }
        post(client, "MtcCliServerLoginOkNotification", 0, json("MtcCliStatusCodeKey", 0));
        post(client, "MtcCliProvisionOkNotification", 0, new JSONObject());
        if (!Boolean.FALSE.equals(client.cfg.get("MtcImDb.AutoRecv"))) {
            flushPending(client);
        }
        return MtcConstants.ZOK;
    }

    synchronized void flushPending(Client client) {
        Account account = client.account;
        if (account == null) {
            return;
        }
        for (String[] item : account.pending) {
            post(client, item[0], 0, item[1]);
        }
        account.pending.clear();
    }

    synchronized int logout(Client client) {
        if (client.account == null) {
            return MtcConstants.ZFAILED;
        }
        for (Call call : new ArrayList<>(client.legs.values())) {
            endCall(client, call, "User Terminate:1109");
        }
        for (Conf conf : new ArrayList<>(client.confLegs.values())) {
            leaveConf(client, conf);
        }
        client.account = null;
        clients.remove(client);
        post(client, "MtcCliServerDidLogoutNotification", 0, json("MtcCliStatusCodeKey", 0));
        return MtcConstants.ZOK;
    }

    /** The uid of the account of (idType, id) when a client with that device id is signed in as it; else null. */
    public synchronized String signedInUid(String idType, String id, String deviceId) {
        Account account = find(idType, id);
        for (Client client : clients) {
            if (account != null && client.account == account
                    && deviceId.equals(String.valueOf(client.cfg.get("MtcCli.DeviceId")))) {
                return account.uid;
            }
        }
        return null;
    }

    /**
     * The back end verified the SMS code of this phone: within five minutes one device may fetch the
     * login token of the account that holds it (the phone login), as a device signed in to it before may.
     */
    public synchronized void smsVerified(String phone) {
        smsVerified.put(phone, System.currentTimeMillis());
    }

    /** Whether the phone's code was verified in the last five minutes; the grant is used up. */
    synchronized boolean takeSmsVerified(String phone) {
        Long at = smsVerified.remove(phone);
        return at != null && System.currentTimeMillis() - at < 5 * 60_000;
    }

    /** The uid of the account that holds (idType, id), or null. */
    public synchronized String uidOf(String idType, String id) {
        Account account = find(idType, id);
        return account == null ? null : account.uid;
    }

    /** The uids of the accounts that it holds. */
    public synchronized List<String> uids() {
        return new ArrayList<>(accounts.keySet());
    }

    public synchronized String nameOf(String uid) {
        Account account = accounts.get(uid);
        return account == null ? "" : account.displayName();
    }

    /** Whether the owner keeps the other account as a buddy (a relation that is not none or blocked/removed; 13 is a friend). */
    public synchronized boolean isBuddy(String ownerUid, String uid) {
        Account owner = accounts.get(ownerUid);
        JSONObject relation = owner == null ? null : owner.relations.get(uid);
        int type = relation == null ? -1 : relation.optInt("RelationType", -1);
        return type >= 0 && type != 15 && type != 16;
    }

    // ------------------------------------------------------------------ buddies

    synchronized JSONObject setRelation(Account owner, int type, String rid, String name, String tag, String cfgs) {
        Account target = resolve(rid);
        String key = target != null ? target.uid : rid;
        JSONObject relation = json("Rid", key, "RelationType", type, "DisplayName", name == null ? "" : name,
                "Tag", tag == null ? "" : tag, "Cfgs", parse(cfgs), "UpdateTime", touch(owner));
        owner.relations.put(key, relation);
        owner.removedRelations.remove(key);
        return relation;
    }

    long touch(Account owner) {
        owner.relationsTime = Math.max(owner.relationsTime + 1, now());
        return owner.relationsTime;
    }

    synchronized JSONObject relationsSince(Account owner, long since) {
        JSONObject out = json("UpdateTime", owner.relationsTime, "BaseTime", since);
        try {
            if (since <= 0) {
                out.put("RelationList", new JSONArray(owner.relations.values()));
            } else {
                JSONArray updated = new JSONArray();
                for (JSONObject relation : owner.relations.values()) {
                    if (relation.optLong("UpdateTime") > since) {
                        updated.put(relation);
                    }
                }
                JSONArray removed = new JSONArray();
                for (Map.Entry<String, Long> entry : owner.removedRelations.entrySet()) {
                    if (entry.getValue() > since) {
                        removed.put(entry.getKey());
                    }
                }
                out.put("UpdatedRelationList", updated);
                out.put("RemovedRelationList", removed);
            }
        } catch (JSONException ignored) {
        }
        return out;
    }

    // ------------------------------------------------------------------ IM

    /** Delivers a text or info message; the message id it got, or -1 when the target is unknown. */
    synchronized int sendIm(Client from, String target, String infoType, String content, String sendInfo) {
        Account sender = from.account;
        JSONObject base = parse(sendInfo);
        String groupId = target.startsWith("Org/") ? target.substring(4) : target;
        Group group = groups.get(groupId);
        List<Account> receivers = new ArrayList<>();
        String label;
        if (group != null) {
            if (!group.members.containsKey(sender.uid)) {
                return -2;
            }
            for (String uid : group.members.keySet()) {
                Account member = accounts.get(uid);
                if (member != null && member != sender) {
                    receivers.add(member);
                }
            }
            label = "Org/" + group.gid;
        } else {
            Account to = resolve(target);
            if (to == null) {
                return -1;
            }
            receivers.add(to);
            label = "P2P/" + sender.uid;
        }
        String conversation = group != null ? label
                : sender.uid.compareTo(receivers.get(0).uid) < 0 ? sender.uid + "|" + receivers.get(0).uid : receivers.get(0).uid + "|" + sender.uid;
        int msgId = msgIds.computeIfAbsent(conversation, k -> new AtomicInteger()).incrementAndGet();
        for (Account to : receivers) {
            JSONObject info = parse(base.toString());
            try {
                info.put("MtcImSenderUidKey", sender.uid);
                info.put("MtcImUserUriKey", sender.uri());
                info.put("MtcImTimeKey", now());
                info.put("MtcImMsgIdKey", msgId);
                info.put("MtcImLabelKey", label);
                if (!info.has("MtcImDisplayNameKey")) {
                    info.put("MtcImDisplayNameKey", sender.displayName());
                }
                if (!info.has("MtcImImdnIdKey")) {
                    info.put("MtcImImdnIdKey", UUID.randomUUID().toString());
                }
                if (infoType == null) {
                    info.put("MtcImTextKey", content);
                } else {
                    info.put("MtcImInfoTypeKey", infoType);
                    info.put("MtcImInfoContentKey", content);
                }
            } catch (JSONException ignored) {
            }
            deliver(to, infoType == null ? "MtcImTextDidReceiveNotification" : "MtcImInfoDidReceiveNotification",
                    info, true);
        }
        return msgId;
    }

    // ------------------------------------------------------------------ calls

    synchronized Call startCall(Client from, String peer, boolean video, String userData) {
        Account to = resolve(peer);
        Call call = new Call(ids.incrementAndGet(), UUID.randomUUID().toString());
        call.caller = from;
        call.callerLeg = call.id;
        call.video = video;
        call.userData = userData == null ? "" : userData;
        call.startTime = now() / 1000;
        calls.put(call.id, call);
        from.legs.put(call.callerLeg, call);
        JSONObject out = callInfo(call, call.callerLeg, to);
        post(from, "MtcCallOutgoingNotification", 0, out);
        Client target = null;
        if (to != null) {
            for (Client client : clients) {
                if (client.account == to && client != from) {
                    target = client;
                    break;
                }
            }
        }
        if (target == null) {
            calls.remove(call.id);
            from.legs.remove(call.callerLeg);
            JSONObject info = callInfo(call, call.callerLeg, to);
            put(info, "MtcCallTermReasonKey", to == null ? "User Not Found:404" : "Temporarily Unavailable:480");
            post(from, "MtcCallTermedNotification", 0, info);
            if (to != null) {
                JSONObject missed = callInfo(call, 0, from.account);
                put(missed, "MtcCallTermReasonKey", "Temporarily Unavailable:480");
                deliver(to, "MtcCallMissedNotification", missed, true);
            }
            return call;
        }
        call.callee = target;
        call.calleeLeg = ids.incrementAndGet();
        target.legs.put(call.calleeLeg, call);
        post(target, "MtcCallIncomingNotification", 0, callInfo(call, call.calleeLeg, from.account));
        post(from, "MtcCallAlertedNotification", 0, callInfo(call, call.callerLeg, to));
        return call;
    }

    JSONObject callInfo(Call call, int leg, Account peer) {
        JSONObject info = json("MtcCallIdKey", leg, "MtcCallServerIdKey", call.serverId,
                "MtcCallIsVideoKey", call.video, "MtcCallStartTimeKey", call.startTime,
                "MtcUserDataKey", call.userData);
        if (peer != null) {
            put(info, "MtcCallPeerUidKey", peer.uid);
            put(info, "MtcCallPeerUriKey", peer.uri());
            put(info, "MtcCallPeerNameKey", peer.displayName());
        }
        return info;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    Client other(Call call, Client me) {
        return call.caller == me ? call.callee : call.caller;
    }

    int leg(Call call, Client client) {
        return call.caller == client ? call.callerLeg : call.calleeLeg;
    }

    synchronized int answer(Client client, int leg, boolean video) {
        Call call = client.legs.get(leg);
        if (call == null || call.callee != client || call.talking) {
            return MtcConstants.ZFAILED;
        }
        call.talking = true;
        call.video = call.video && video;
        post(call.caller, "MtcCallTalkingNotification", 0, callInfo(call, call.callerLeg, client.account));
        post(client, "MtcCallTalkingNotification", 0, callInfo(call, leg, call.caller.account));
        return MtcConstants.ZOK;
    }

    synchronized int term(Client client, int leg, String reason) {
        Call call = client.legs.get(leg);
        if (call == null) {
            return MtcConstants.ZFAILED;
        }
        endCall(client, call, reason);
        return MtcConstants.ZOK;
    }

    void endCall(Client by, Call call, String reason) {
        calls.remove(call.id);
        for (Client side : new Client[]{call.caller, call.callee}) {
            if (side == null) {
                continue;
            }
            int leg = leg(call, side);
            side.legs.remove(leg);
            Client peer = other(call, side);
            JSONObject info = callInfo(call, leg, peer == null ? null : peer.account);
            put(info, "MtcCallTermReasonKey", reason);
            if (side != by && !call.talking && side == call.callee) {
                post(side, "MtcCallMissedNotification", 0, info);
            }
            post(side, "MtcCallTermedNotification", 0, info);
        }
    }

    /** Sends stream data or call info from one leg to the other side. */
    synchronized int relay(Client client, int leg, String name, JSONObject info) {
        Call call = client.legs.get(leg);
        Client peer = call == null ? null : other(call, client);
        if (peer == null) {
            return MtcConstants.ZFAILED;
        }
        put(info, "MtcCallIdKey", leg(call, peer));
        post(peer, name, 0, info);
        return MtcConstants.ZOK;
    }

    // ------------------------------------------------------------------ conferences

    synchronized Conf conf(String number) {
        return confs.get(number);
    }

    synchronized int joinConf(Client client, String number, int cookie, boolean create, String info) {
        Conf conf = confs.get(number == null ? "" : number);
        if (conf == null) {
            if (!create) {
                post(client, "MtcConf2JoinDidFailNotification", cookie,
                        json("MtcConfIdKey", -1, "MtcConfNumberKey", toLong(number), "MtcConfReasonKey", CODE_NOT_FOUND));
                return ids.incrementAndGet();
            }
            String confNumber = number == null || number.isEmpty() ? String.valueOf(ids.incrementAndGet() + 1000000000L) : number;
            conf = new Conf(confNumber, ids.incrementAndGet());
            conf.chairman = client.account.uid;
            conf.data = info == null ? "" : info;
            confs.put(confNumber, conf);
            // The start notice's candidates are members that have not joined yet; the group gets the notice.
            conf.more = parse(parse(conf.data).optString("confMoreInfo"));
            JSONArray candidates = parseArray(parse(conf.more.optString("MtcConfStartInfoKey")).optString("MtcConfCandListKey"));
            for (int i = 0; i < candidates.length(); i++) {
                Account candidate = resolve(candidates.optJSONObject(i).optString("MtcConfInfoUserIdKey"));
                if (candidate != null && candidate != client.account) {
                    conf.candidates.add(candidate);
                }
            }
            groupNotice(client, conf, "MtcConfStartInfoKey");
        }
        conf.members.put(client.account.uid, client);
        client.confLegs.put(conf.confId, conf);
        post(client, "MtcConf2JoinOkNotification", cookie, json("MtcConfIdKey", conf.confId,
                "MtcConfNumberKey", toLong(conf.number), "MtcConfDataKey", conf.data, "MtcConfScreenUserKey", conf.screenUser));
        // The conference's own message with its state and the members, which completes the join.
        JSONArray members = new JSONArray();
        for (Client member : conf.members.values()) {
            members.put(memberJson(client, conf, member.account));
        }
        for (Account candidate : conf.candidates) {
            if (!conf.members.containsKey(candidate.uid)) {
                JSONObject member = memberJson(client, conf, candidate);
                put(member, "isJoined", 0);
                members.put(member);
            }
        }
        post(client, "MtcConf2MessageReceivedNotification", 0, json("messageType", "joinOk", "ackId", "a" + ids.incrementAndGet(),
                "MtcConfIdKey", conf.confId, "MtcConfNumberKey", toLong(conf.number),
                "conference", json("confId", conf.number, "title", conf.title, "isConfLock", conf.locked ? 1 : 0).toString(),
                "memberList", members.toString()));
        for (Client member : conf.members.values()) {
            if (member != client) {
                post(member, "MtcConf2JoinedNotification", 0, json("MtcConfIdKey", conf.confId,
                        "MtcConfUserUriKey", confIdentity(member, client.account), "MtcConfDisplayNameKey", client.account.displayName()));
                post(member, "MtcConf2MessageReceivedNotification", 0, json("messageType", "join", "ackId", "a" + ids.incrementAndGet(),
                        "MtcConfIdKey", conf.confId, "memberList", new JSONArray().put(memberJson(member, conf, client.account)).toString()));
            }
        }
        return conf.confId;
    }

    /** How a member is named to a viewer: by uid when the viewer's client uses uids (MtcConfDb), else by URI. */
    static String confIdentity(Client viewer, Account who) {
        return Boolean.TRUE.equals(viewer.cfg.get("MtcConfDb.UseUid")) ? who.uid : who.uri();
    }

    static JSONObject memberJson(Client viewer, Conf conf, Account who) {
        return json("userIdentity", confIdentity(viewer, who), "memberName", who.displayName(), "isJoined", 1,
                "isChairman", who.uid.equals(conf.chairman) ? 1 : 0);
    }

    static long toLong(String number) {
        try {
            return Long.parseLong(number);
        } catch (Exception e) {
            return -1;
        }
    }

    synchronized void leaveConf(Client client, Conf conf) {
        client.confLegs.remove(conf.confId);
        conf.members.remove(client.account.uid);
        post(client, "MtcConf2DidLeaveNotification", 0, json("MtcConfIdKey", conf.confId,
                "MtcConfNumberKey", toLong(conf.number), "MtcConfReasonKey", 0));
        for (Client member : conf.members.values()) {
            post(member, "MtcConf2MessageReceivedNotification", 0, json("messageType", "leave", "ackId", "a" + ids.incrementAndGet(),
                    "MtcConfIdKey", conf.confId, "MtcConfReasonKey", 0,
                    "memberList", new JSONArray().put(json("userIdentity", confIdentity(member, client.account))).toString()));
        }
        if (conf.members.isEmpty()) {
            confs.remove(conf.number);
            groupNotice(client, conf, "MtcConfEndInfoKey");
        }
    }

    /** A group meeting's start or end notice, sent to its group as an info message of the type that confMoreInfo names. */
    void groupNotice(Client from, Conf conf, String key) {
        if (conf.more.has(key)) {
            sendIm(from, conf.more.optString("MtcConfGroupIdKey"), conf.more.optString("MtcConfInfoTypeKey"), conf.more.optString(key),
                    json("MtcImDisplayNameKey", conf.more.optString("MtcImDisplayNameKey")).toString());
        }
    }

    synchronized void terminateConf(Conf conf) {
        for (Client member : new ArrayList<>(conf.members.values())) {
            member.confLegs.remove(conf.confId);
            post(member, "MtcConf2DidLeaveNotification", 0, json("MtcConfIdKey", conf.confId,
                    "MtcConfNumberKey", toLong(conf.number), "MtcConfReasonKey", 0));
        }
        conf.members.clear();
        confs.remove(conf.number);
        groupNotice(local(), conf, "MtcConfEndInfoKey");
    }

    /** Invites accounts (uids, uris or "idType:id", as a JSON array or one string) to a conference. */
    synchronized void inviteConf(Client from, Conf conf, String users) {
        List<String> list = new ArrayList<>();
        JSONArray array = parseArray(users != null && users.startsWith("[") ? users : null);
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            list.add(item instanceof JSONObject ? ((JSONObject) item).optString("userIdentity") : String.valueOf(item));
        }
        if (array.length() == 0 && users != null && !users.isEmpty()) {
            list.add(users);
        }
        for (String user : list) {
            Account to = resolve(user);
            if (to != null) {
                deliver(to, "MtcConf2InviteReceivedNotification", json("MtcConfNumberKey", toLong(conf.number),
                        "MtcConfUserUriKey", from.account.uri(), "MtcConfDisplayNameKey", from.account.displayName(),
                        "MtcConfTitleKey", conf.title), false);
            }
        }
    }

    /** Removes a client's conference legs by id; the conference or null. */
    synchronized Conf confOf(Client client, long confId) {
        return client.confLegs.get((int) confId);
    }

    // ------------------------------------------------------------------ groups

    synchronized Group createGroup(Account owner, String name, String props, String relations) {
        Group group = new Group("9999-" + ids.incrementAndGet());
        group.name = name == null ? "" : name;
        group.props = parse(props);
        group.updateTime = now();
        // The owner is the group's administrator (257; the app's members are 259).
        group.members.put(owner.uid, json("Rid", owner.uid, "RidType", 0, "RelationType", 257,
                "DisplayName", owner.displayName(), "Tag", ""));
        addMembers(group, relations);
        groups.put(group.gid, group);
        return group;
    }

    void addMembers(Group group, String relations) {
        JSONArray list = parseArray(relations);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Account member = resolve(memberId(item));
            if (member == null || group.members.containsKey(member.uid)) {
                continue;
            }
            JSONObject relation = json("Rid", member.uid, "RidType", 0,
                    "RelationType", item.optInt("RelationType", 1),
                    "DisplayName", item.optString("DisplayName", member.displayName()), "Tag", item.optString("Tag"));
            group.members.put(member.uid, relation);
        }
        group.updateTime = Math.max(group.updateTime + 1, now());
    }

    /** Sets members' RelationType and DisplayName from a JSON array of relations, then removes the members that a JSON array of uids or URIs names; those removed. */
    List<Account> updateMembers(Group group, String updates, String removals) {
        JSONArray list = parseArray(updates);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Account member = item == null ? null : resolve(memberId(item));
            JSONObject relation = member == null ? null : group.members.get(member.uid);
            if (relation != null) {
                put(relation, "RelationType", item.optInt("RelationType", relation.optInt("RelationType")));
                put(relation, "DisplayName", item.optString("DisplayName", relation.optString("DisplayName")));
            }
        }
        List<Account> removed = new ArrayList<>();
        list = parseArray(removals);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Account member = resolve(item == null ? list.optString(i) : memberId(item));
            if (member != null && group.members.remove(member.uid) != null) {
                removed.add(member);
            }
        }
        group.updateTime = Math.max(group.updateTime + 1, now());
        return removed;
    }

    /** The account that a relation names: its Rid, Uid or UserUri. */
    static String memberId(JSONObject relation) {
        return relation.optString("Rid", relation.optString("Uid", relation.optString("UserUri")));
    }

    JSONObject groupInfo(Group group) {
        return json("Rid", group.gid, "GroupName", group.name, "Properties", groupProperties(group),
                "UpdateTime", group.updateTime, "BaseTime", 0, "IsPartialUpdate", false,
                "RelationList", new JSONArray(group.members.values()));
    }

    /** The group's properties as the app sets them, with its name as "Name". */
    JSONObject groupProperties(Group group) {
        JSONObject properties = parse(group.props.toString());
        put(properties, "Name", group.name);
        return properties;
    }

    /** Tells every member's clients that the group changed. */
    void groupChanged(Group group, Account by) {
        JSONObject info = groupInfo(group);
        put(info, "InvokerUid", by.uid);
        put(info, "InvokerName", by.displayName());
        for (String uid : group.members.keySet()) {
            Account member = accounts.get(uid);
            if (member != null) {
                deliver(member, "MtcGroupChangedNotification", info, false);
            }
        }
    }

    synchronized void removeFromGroups(Account account) {
        Iterator<Group> it = groups.values().iterator();
        while (it.hasNext()) {
            Group group = it.next();
            group.members.remove(account.uid);
            if (group.members.isEmpty()) {
                it.remove();
            }
        }
    }
}
