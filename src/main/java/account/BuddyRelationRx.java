/*
 * Wraps each MtcBuddy request as an RxJava Observable that finishes only when a notification for
 * that request arrives through MtcNotify. Every request follows the same order: register a
 * callback to get a request id, pass that id to the native call, and, if the call does not return
 * ZOK, unregister the callback and fail with code -102. The callback unregisters its own id, then
 * emits the notification payload when the name matches the expected success notification. Any
 * other notification becomes an ErrorCodeException built by parseBuddyError from the payload.
 */
package account;

import app.errors.ErrorCodeException;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.ui.MtcNotify;

import app.friend2.FriendOps;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;

import app.util2.LogUtil;
import app.util2.MtcUserUtils;

/**
 * MtcBuddy 请求的 Rx 封装，通过 MtcNotify 回调等待结果
 */
public abstract class BuddyRelationRx {

    /**
     * Emits the raw info string of the success notification, then completes. The native add call
     * receives the friend's relation type, its uid passed through toPhoneIdIfMatched, its name,
     * its pinyin index and a push JSON built by FriendOps.
     */
    public static Observable<String> addBuddyRelation(final ServerFriend friend) {
        return Observable.create(new ContextArgTask(friend) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyAddRelationOkNotification";
                // The callback has to be registered before the request, because the id it returns
                // is the one handed to Mtc_BuddyAddRelation and is what ties the later
                // notification to this emitter. It removes its own id before emitting anything.
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                final ServerFriend friend = (ServerFriend) getFirst();
                int ret = MtcBuddy.Mtc_BuddyAddRelation(
                        requestId,
                        friend.getRelationType(),
                        MtcUserUtils.toPhoneIdIfMatched(friend.getUid()),
                        friend.getName(),
                        friend.getPinyinIndex(),
                        FriendOps.buildImPushJson(friend)
                );
                // A non-ZOK return is treated as the request not being sent. The callback is
                // dropped so it does not stay registered, and the subscriber gets code -102
                // instead of waiting for a notification.
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Same flow as addBuddyRelation, with the update call and its own success notification. The
     * same friend fields are sent in the same order.
     */
    public static Observable<String> updateBuddyRelation(final ServerFriend friend) {
        return Observable.create(new ContextArgTask(friend) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyUpdateRelationOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                final ServerFriend friend = (ServerFriend) getFirst();
                int ret = MtcBuddy.Mtc_BuddyUpdateRelation(
                        requestId,
                        friend.getRelationType(),
                        MtcUserUtils.toPhoneIdIfMatched(friend.getUid()),
                        friend.getName(),
                        friend.getPinyinIndex(),
                        FriendOps.buildImPushJson(friend)
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Accepts a relation by its numeric id. chatId and json travel together in a Pair and are
     * passed in that order after the relation id.
     */
    public static Observable<String> buddyAcceptRelation(long relationId, String chatId, String json) {
        return Observable.create(new ContextArgTask(relationId, new Pair<>(chatId, json)) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyAcceptRelationOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                long relationId = (long) getFirst();
                Pair<String, String> pair = (Pair<String, String>) getSecond();
                int ret = MtcBuddy.Mtc_BuddyAcceptRelation(
                        requestId,
                        relationId,
                        pair.getFirst(),
                        pair.getSecond()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * The five arguments are packed as (chatId, relationCode) and (label, (spec, application)),
     * then unpacked in the same order for Mtc_BuddyApplyRelation. Changing the packing therefore
     * means changing the casts in subscribe as well.
     */
    public static Observable<String> applyBuddyRelation(String chatId, int relationCode, String label, String spec, String application) {
        return Observable.create(new ContextArgTask(new Pair<>(chatId, relationCode), new Pair<>(label, new Pair<>(spec, application))) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyApplyRelationOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                Pair<String, Integer> pair1 = (Pair<String, Integer>) getFirst();
                Pair<String, Pair<String, String>> pair2 = (Pair<String, Pair<String, String>>) getSecond();
                int ret = MtcBuddy.Mtc_BuddyApplyRelation(
                        requestId,
                        pair1.getFirst(),
                        pair1.getSecond(),
                        pair2.getFirst(),
                        pair2.getSecond().getFirst(),
                        pair2.getSecond().getSecond()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Resolves to a relation code instead of a string. The code is the RelationType field of the
     * success payload, or a fixed code for two failure reasons that are treated as answers rather
     * than errors.
     */
    public static Observable<Integer> checkBuddyRelation(String chatId) {
        return Observable.create(new ContextArgTask(chatId) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyCheckRelationOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        int relationCode;
                        // If the payload is not JSON or lacks an integer RelationType, the
                        // subscriber gets -108 and no value.
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            relationCode = jsonObject.getInt("RelationType");
                        } catch (JSONException e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new ErrorCodeException(-108));
                            }
                            return;
                        }
                        emitter.onNext(relationCode);
                        emitter.onComplete();
                    } else {
                        ErrorCodeException e = toBuddyError(info);
                        // The account-deleted marker takes precedence over every reason code and
                        // is reported as 2005 with the original message. This branch emits only
                        // while the emitter is not disposed.
                        if (e.getMessage().contains("permission-denied:account-deleted-error")) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new ErrorCodeException(2005, e.getMessage()));
                            }
                            return;
                        }
                        // Reason 2004 maps to the value 15 and reason 2020 to 16, and both
                        // complete normally. For example, a failure payload
                        // {"MtcBuddyReasonKey":2004} parses to reason 2004, so the subscriber
                        // receives 15. Every other reason is passed on as the error.
                        if (e.getReason() == 2004) {
                            final int relationNone = 15;
                            emitter.onNext(relationNone);
                            emitter.onComplete();
                        } else if (e.getReason() == 2020) {
                            final int relationRemoved = 16;
                            emitter.onNext(relationRemoved);
                            emitter.onComplete();
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                });
                int ret = MtcBuddy.Mtc_BuddyCheckRelation(
                        requestId,
                        (String) getFirst()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Looks up a user id for the given phone string and emits the success payload unchanged.
     */
    public static Observable<String> buddyQueryUserId(String phone) {
        return Observable.create(new ContextArgTask(phone) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyQueryUserIdOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                int ret = MtcBuddy.Mtc_BuddyQueryUserId(
                        requestId,
                        (String) getFirst()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Alias for queryProperties, so it also gets the exceed-limit logging attached there.
     */
    public static Observable<String> queryBuddyProperty(String chatId, String property) {
        return queryProperties(chatId, property);
    }

    /**
     * Alias for addBuddyRelation with the same result.
     */
    public static Observable<String> addFriend(ServerFriend friend) {
        return addBuddyRelation(friend);
    }

    /**
     * Alias for updateBuddyRelation with the same result.
     */
    public static Observable<String> updateFriend(ServerFriend friend) {
        return updateBuddyRelation(friend);
    }

    /**
     * A relation request (applyBuddyRelation): the application carries the request's JSON (read
     * back as ImBuddyApplyInfo's description), the label the name it is filed under and the spec
     * the relation the sender has now.
     */
    public static Observable<String> sendBuddyMessage(String chatId, int relationCode, String application,
                                                      int currentRelation, String label) {
        // Only the argument order and the int-to-string conversion differ from applyBuddyRelation.
        // For example, currentRelation 3 becomes the spec "3", and label is passed ahead of spec.
        return applyBuddyRelation(chatId, relationCode, label, String.valueOf(currentRelation), application);
    }

    /**
     * Queries one named property of chatId and emits the success payload as it arrives.
     */
    public static Observable<String> queryProperties(final String chatId, final String property) {
        return Observable.create(new ContextArgTask(chatId, property) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyQueryPropertyOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                int ret = MtcBuddy.Mtc_BuddyQueryProperty(
                        requestId,
                        (String) getFirst(),
                        (String) getSecond()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        }).doOnError(throwable -> {
            // doOnError only observes the error. After reportExceedLimit has inspected its
            // message, the error still reaches the subscriber unchanged.
            reportExceedLimit((Throwable) throwable);
        });
    }

    /**
     * Sends the whole relations JSON string in one request and emits the success payload.
     */
    public static Observable<String> setBuddyRelations(final String json) {
        return Observable.create(new ContextArgTask(json) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddySetRelationsOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                int ret = MtcBuddy.Mtc_BuddySetRelations(
                        requestId,
                        (String) getFirst()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Never signals an error. It emits true when the success notification arrives, and false for
     * any other notification or when the request cannot be started, completing in each case.
     */
    public static Observable<Boolean> setBuddyTransientStatus(String chatId, String status, String statusDesc) {
        return Observable.create(new ContextArgTask(chatId, new Pair<>(status, statusDesc)) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddySetMyStatusOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    emitter.onNext(notificationName.equals(notification));
                    emitter.onComplete();
                });
                Pair<String, String> pair = (Pair<String, String>) getSecond();
                int ret = MtcBuddy.Mtc_BuddySetTransientStatus(
                        requestId,
                        (String) getFirst(),
                        pair.getFirst(),
                        pair.getSecond()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    // A request that cannot be started is reported as a false result rather than
                    // as code -102, the same way the callback reports a failure notification.
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Refreshes one relation by its numeric id and emits the success payload.
     */
    public static Observable<String> refreshBuddy(long relationId) {
        return Observable.create(new ContextArgTask(relationId) {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                String notificationName = "MtcBuddyRefreshOkNotification";
                long requestId = MtcNotify.addCallback((notification, id, info) -> {
                    MtcNotify.removeCallback(id);
                    if (notificationName.equals(notification)) {
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toBuddyError(info));
                    }
                });
                int ret = MtcBuddy.Mtc_BuddyRefresh(
                        requestId,
                        (long) getFirst()
                );
                if (ret != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(requestId);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Delegates to parseBuddyError, so both names give the same result.
     */
    public static ErrorCodeException toBuddyError(String info) {
        return parseBuddyError(info);
    }

    public static ErrorCodeException parseBuddyError(String info) {
        // Starts from the defaults -103 and "failNotification". Each default also stands in for
        // its own missing key, so {"MtcBuddyReasonKey":2020} gives reason 2020 with the detail
        // "failNotification".
        int reason = -103;
        String detail = "failNotification";
        // Any Throwable raised while parsing is swallowed and both defaults are kept, so this
        // method never throws and always returns an exception object.
        try {
            JSONObject jsonObject = new JSONObject(info);
            reason = jsonObject.optInt("MtcBuddyReasonKey", -103);
            detail = jsonObject.optString("ReasonDetail", "failNotification");
        } catch (Throwable e) {
            // ignore
        }
        return new ErrorCodeException(reason, detail);
    }

    /**
     * Logs quietly under the tag "limit", and only when the error message is non-empty and
     * contains "exceed-limit"; other errors are ignored. A message "exceed-limit:x" is logged as
     * "exceed-limit:buddyQueryProperty exceed-limit:x".
     */
    public static void reportExceedLimit(Throwable error) {
        final String LIMIT_KEY = "exceed-limit";
        String stack = error.getMessage();
        if (!TextUtils.isEmpty(stack) && stack.contains(LIMIT_KEY)) {
            LogUtil.logQuiet(String.format(Locale.US, LIMIT_KEY + ":buddyQueryProperty %s", stack), "limit");
        }
    }

}
