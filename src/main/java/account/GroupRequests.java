package account;

import app.errors.ErrorCodeException;
import app.util2.LogUtil;

import android.text.TextUtils;

import com.zenrimex.cyvabex.base.HashHelper;
import com.zenrimex.cyvabex.base.ObjectStringHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.MtcNotify;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import records.ValueObject;

/**
 * Group operations on MtcGroup. Each call registers a one-shot MtcNotify callback, sends the
 * request with that cookie, and succeeds only on its matching Ok notification id; any other id is
 * a failure.
 */
public abstract class GroupRequests {

    /**
     * Holds get-properties requests. Only drainQueue takes from it, and while busy is true at most
     * one request is outstanding.
     */
    private static final Queue<PendingRequest> pendingQueue = new LinkedList<>();
    private static final AtomicBoolean busy = new AtomicBoolean(false);

    public static Observable<Boolean> acceptRelation(long cookie, String groupId, String uidFrom, String groupName) {
        return Observable.create(new ContextArgTask<Long, TripleHolder<String, String, String>, Boolean>(cookie, new TripleHolder<>(groupId, uidFrom, groupName)) {
            @Override
            public void execute(final ObservableEmitter<Boolean> emitter) {
                // The callback is registered before the Mtc call so the result already has a
                // handler. This local cookie shadows the cookie parameter.
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                // A non-ZOK return fails at once: the callback is dropped so it is not left
                // registered, and -102 is reported unless the emitter is disposed.
                if (MtcGroup.Mtc_GroupAcceptRelation(cookie, getFirst(), getSecond().getFirst(),
                        getSecond().getSecond(), getSecond().getThird()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<Boolean> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                // Each cookie serves one result, so the callback is removed before anything else.
                // Every id other than the Ok one becomes an error parsed from the detail string.
                if ("MtcGroupAcceptRelationOkNotification".equals(name)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> createGroup(String groupName, String propType, String relation) {
        return Observable.create(new ContextArgTask<TripleHolder<String, String, String>, Void, String>(new TripleHolder<>(groupName, propType, relation)) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) throws JSONException {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                // The second argument is always 1. The properties text comes from buildProperties,
                // keyed on the propType argument.
                if (MtcGroup.Mtc_GroupCreate(cookie, 1, getFirst().getFirst(), buildProperties(getFirst().getSecond()), getFirst().getThird()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupCreateOkNotification".equals(name)) {
                    // On success the notification detail string is emitted unchanged.
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> getProperties(String groupId) {
        return Observable.create(new ContextArgTask<String, Void, String>(groupId) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                // Unlike the other operations, get-properties goes through pendingQueue, so these
                // requests run one after another.
                enqueue(new PendingRequest(emitter, getFirst()));
            }
        });
    }

    public static Observable<String> imPush(String groupId, boolean open) {
        return Observable.create(new ContextArgTask<String, Boolean, String>(groupId, open) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupImPush(cookie, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupImPushOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<Boolean> inviteRelation(String groupId, String uidFrom, int size, String groupName) {
        return Observable.create(new ContextArgTask<Pair<String, String>, Pair<Integer, String>, Boolean>(new Pair<>(groupId, uidFrom), new Pair<>(size, groupName)) {
            @Override
            public void execute(final ObservableEmitter<Boolean> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupInviteRelation(cookie, getFirst().getFirst(), getFirst().getSecond(),
                        getSecond().getFirst(), getSecond().getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<Boolean> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupInviteRelationOkNotification".equals(name)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    // This failure keeps code -103 and uses the raw detail as the message. It is
                    // not parsed as JSON like the other operations.
                    emitter.onError(new ErrorCodeException(-103, info));
                }
            }
        });
    }

    public static Observable<String> refreshGroup(String groupId, long timestamp) {
        return Observable.create(new ContextArgTask<String, Long, String>(groupId, timestamp) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                int cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                // Logs the cookie and both arguments before sending, so a later notification can
                // be matched to this call.
                LogUtil.debug("MtcNotify", "Mtc_GroupRefresh(" + cookie + ", " + getFirst() + ", " + getSecond() + ")");
                if (MtcGroup.Mtc_GroupRefresh(cookie, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupRefreshOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        }).doOnError(throwable -> logLimitExceeded(throwable));
    }

    public static Observable<String> deleteGroup(String groupId) {
        return Observable.create(new ContextArgTask<String, Void, String>(groupId) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupRemove(cookie, getFirst()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupRemoveOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> setProperties(String groupId, String options) {
        return Observable.create(new ContextArgTask<String, String, String>(groupId, options) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupSetProperties(cookie, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupSetPropertiesOkNotification".equals(name)) {
                    // On success this emits the group id that was passed in, not the notification
                    // detail.
                    emitter.onNext(getFirst());
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> setRelations(String groupId, String relationUri) {
        return Observable.create(new ContextArgTask<String, String, String>(groupId, relationUri) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupSetRelations(cookie, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupSetRelationsOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> updateIndividualRelation(String groupId, String userId, String field, String newValue) {
        // Both holders use the two-argument constructor, so their third slots stay null.
        return Observable.create(new ContextArgTask<TripleHolder<String, String, Object>, TripleHolder<String, String, Object>, String>(new TripleHolder<>(groupId, userId), new TripleHolder<>(field, newValue)) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupUpdateIndividualRelation(cookie, getFirst().getFirst(), getFirst().getSecond(),
                        getSecond().getFirst(), getSecond().getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupUpdateIndividualRelationOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    public static Observable<String> updateRelation(String groupId, int relationType, String field, String newValue) {
        return Observable.create(new ContextArgTask<Pair<String, Integer>, Pair<String, String>, String>(new Pair<>(groupId, relationType), new Pair<>(field, newValue)) {
            @Override
            public void execute(final ObservableEmitter<String> emitter) {
                long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                        handleResult(emitter, name, notifiedCookie, info));
                if (MtcGroup.Mtc_GroupUpdateRelation(cookie, getFirst().getFirst(),
                        getFirst().getSecond(), getSecond().getFirst(), getSecond().getSecond(), "", "") != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private static void handleResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
                MtcNotify.removeCallback(cookie);
                if ("MtcGroupUpdateRelationOkNotification".equals(name)) {
                    emitter.onNext(info);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(info));
                }
            }
        });
    }

    /**
     * offer on a LinkedList always succeeds. Draining starts right away unless a request is
     * already outstanding.
     */
    private static void enqueue(PendingRequest req) {
        pendingQueue.offer(req);
        drainQueue();
    }

    // Sends one queued get-properties request at a time; the next one starts when the result arrives.
    private static void drainQueue() {
        // While one request is outstanding, new ones only wait in the queue. onGetPropertiesResult
        // restarts draining.
        if (busy.get()) {
            return;
        }
        PendingRequest next = pendingQueue.poll();
        if (next == null) {
            return;
        }
        // This is set before sending, so a nested enqueue during the call only queues.
        busy.set(true);
        ObservableEmitter<String> emitter = next.emitter;
        String groupId = next.groupId;
        long cookie = MtcNotify.addCallback((name, notifiedCookie, info) ->
                onGetPropertiesResult(emitter, name, notifiedCookie, info));
        if (MtcGroup.Mtc_GroupGetProperties(cookie, groupId) != MtcConstants.ZOK) {
            MtcNotify.removeCallback(cookie);
            if (!emitter.isDisposed()) {
                emitter.onError(new ErrorCodeException(-102));
            }
            // The callback was removed, so nothing else will clear busy. It is cleared here and
            // the next queued request is tried.
            busy.set(false);
            drainQueue();
        }
    }

    private static void onGetPropertiesResult(ObservableEmitter<String> emitter, String name, int cookie, String info) {
        MtcNotify.removeCallback(cookie);
        if ("MtcGroupGetPropertiesOkNotification".equals(name)) {
            emitter.onNext(info);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(parseError(info));
        }
        // busy is cleared only after the emitter has its result. Then the next queued request is
        // sent.
        busy.set(false);
        drainQueue();
    }

    /**
     * PropertyControl is always 2. Only the exact value "family" gets Permission 0, MaxSize "6",
     * OwnerTransfer "0" and a sync tag. Any other value, including null, gives
     * {"PropertyControl":2,"Permission":2}.
     */
    private static String buildProperties(String propertiesJson) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("PropertyControl", 2);
        if ("family".equals(propertiesJson)) {
            root.put("Permission", 0);
            root.put("Group.Org.MaxSize", "6");
            root.put("Group.Org.OwnerTransfer", "0");
            JSONObject syncTag = new JSONObject();
            syncTag.put("category", propertiesJson);
            syncTag.put("vipDue", String.valueOf(JTProfileManager.getInstance().getMyFamilyDue()));
            // The tag is nested as a JSON string, not as an object. Its category repeats the
            // argument, which here is always "family".
            root.put("Group.Sync.Tag", syncTag.toString());
        } else {
            root.put("Permission", 2);
        }
        return root.toString();
    }

    /**
     * Text that is not a JSON object keeps code -103 and message "failNotification". A missing key
     * keeps only that key's default.
     */
    private static ErrorCodeException parseError(String detail) {
        int code = -103;
        String message = "failNotification";
        try {
            JSONObject json = new JSONObject(detail);
            code = json.optInt("ReasonCode", -103);
            message = json.optString("ReasonDetail", "failNotification");
        } catch (Throwable ignore) {
        }
        return new ErrorCodeException(code, message);
    }

    private static ErrorCodeException toError(String detail) {
        return parseError(detail);
    }

    /**
     * Only messages containing "exceed-limit" are logged. For example, "x exceed-limit" becomes
     * "exceed-limit:groupRefresh x exceed-limit".
     */
    private static void logLimitExceeded(Throwable t) {
        String desc = t.getMessage();
        if (!TextUtils.isEmpty(desc) && desc.contains("exceed-limit")) {
            String formatted = String.format(Locale.US, "exceed-limit:groupRefresh %s", desc);
            LogUtil.logQuiet(formatted, "limit");
        }
    }

    /**
     * Equality, hash and toString all use emitter then groupId. Two requests for the same group
     * with different emitters are not equal.
     */
    private static final class PendingRequest extends ValueObject {
        private final ObservableEmitter<String> emitter;
        private final String groupId;

        private PendingRequest(ObservableEmitter<String> emitter, String groupId) {
            this.emitter = emitter;
            this.groupId = groupId;
        }

        private Object[] fieldValues() {
            return new Object[]{this.emitter, this.groupId};
        }

        private boolean equalsFields(Object other) {
            return this == other || other != null && this.getClass() == other.getClass() && Arrays.equals(this.fieldValues(),
                    ((PendingRequest) other).fieldValues());
        }

        @Override
        public final boolean equals(Object other) {
            return equalsFields(other);
        }

        @Override
        public final int hashCode() {
            return HashHelper.hash(PendingRequest.class, fieldValues());
        }

        @Override
        public final String toString() {
            return ObjectStringHelper.formatObject(fieldValues(), PendingRequest.class, "a;b");
        }
    }
}
