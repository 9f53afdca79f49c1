/*
 * Queues outgoing IM sends so that only one native send waits for its result at a time, and tracks
 * read marks per chat so that each chat has at most one mark-read request in flight. drainQueue
 * takes the head PendingSend, builds the payload and the info JSON from its CallLog, registers a
 * one-shot MtcNotify callback and calls the native send. The result callback then emits the
 * message id or an ErrorCodeException to that send's emitter, clears sendingFlag and drains again.
 * The public Rx chains wrap the send tasks with tracking events and map the result onto the log.
 * All queue and read-mark state is static, shared, and held in plain non-concurrent collections.
 */
package account;

import android.text.TextUtils;

import com.zenrimex.cyvabex.base.HashHelper;
import com.zenrimex.cyvabex.base.ObjectStringHelper;
import com.zenrimex.cyvabex.bean.AtInfo;
import com.zenrimex.cyvabex.bean.ImConfInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.MtcNotify;

import app.analytics.events.ImTracker;
import app.calllog2.SystemMessageSpans;
import app.errors.ErrorCodeException;
import app.group.CallLogParentalControl;
import app.group2.ROFileUrlUtilsKt;
import app.system.MtcDelegate;
import app.util2.MtcUserUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.calllog.CallLogInitializer;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import records.ValueObject;

/**
 * Sends IM messages through a serial queue, one at a time, and keeps the
 * per-chat read-mark state.
 */
public abstract class ImMessageSender {

    /**
     * Sends waiting their turn, in arrival order; drainQueue polls the head, and a not_in_group
     * failure removes every entry for the same chat uid.
     */
    public static final Queue<PendingSend> pendingQueue = new LinkedList<>();
    /**
     * True from the moment drainQueue starts a send until that send's result callback or its
     * immediate failure path clears it; while true, drainQueue returns without polling.
     */
    public static final AtomicBoolean sendingFlag = new AtomicBoolean(false);

    /**
     * Highest message id per chat uid that the server confirmed as read; markRead ignores any id
     * at or below it.
     */
    public static final Map<String, Integer> readIds = new HashMap<>();
    /**
     * Highest id requested for a uid while an earlier mark for that uid was still in flight; it is
     * re-issued once the in-flight request finishes.
     */
    public static final Map<String, Integer> pendingReadMarks = new HashMap<>();
    /**
     * Uids with a mark-read request awaiting its result.
     */
    public static final Set<String> readInProgress = new LinkedHashSet<>();

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    public static Observable sendAndReportUpdate(CallLog log) {
        // Tracks the attempt before sending, then maps the emitted id through passThroughLog,
        // which ignores it, so the log's msgId and state stay as they were; errors are only
        // tracked.
        return Observable.just(log)
                .doOnNext(callLog -> reportImFailure(callLog))
                .compose(NetworkTransformers.timeoutTransformer(300000L))
                .flatMap(callLog -> sendInfoObservable(callLog))
                .zipWith(Observable.just(log), (id, callLog) -> passThroughLog((Integer) id, (CallLog) callLog))
                .doOnNext(callLog -> reportImSuccess((CallLog) callLog))
                .doOnError(new ValuePair(log) {
                    @Override
                    public void accept(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        // The error is cast to ErrorCodeException, so a different Throwable here,
                        // such as one from the timeout transformer, throws ClassCastException
                        // inside doOnError.
                        ImTracker.sendImFailed((CallLog) getFirst(), "im", ImTracker.errorCode((ErrorCodeException) error));
                    }
                });
    }

    public static Observable sendAndReportDefault(CallLog log) {
        return sendAndReportTo(log, "im");
    }

    /**
     * Uses the info-with-at send task, stores the returned id on the log with state 104, and tags
     * both tracking events with the given destination string.
     */
    public static Observable sendAndReportTo(CallLog log, String to) {
        // The timeout transformer wraps only the stages after it, so the 300000 limit covers the
        // send and the zip but not the first tracking call.
        return Observable.just(log)
                .doOnNext(callLog -> reportImErrorTo(to, callLog))
                .compose(NetworkTransformers.timeoutTransformer(300000L))
                .flatMap(callLog -> sendInfoWithAtObservable(callLog))
                .zipWith(Observable.just(log), (id, callLog) -> setStatusOnRetry((Integer) id, (CallLog) callLog))
                .doOnNext(callLog -> reportImSentTo(to, (CallLog) callLog))
                .doOnError(new ValuePair(log) {
                    @Override
                    public void accept(Object o) {
                        handleError((Throwable) o);
                    }

                    // Runs before the tracking handler below, so the log already carries state 109
                    // when sendImFailed sees it.
                    public void handleError(Throwable error) {
                        ((CallLog) getFirst()).setState(109);
                    }
                })
                .doOnError(new ValuePair(log) {
                    @Override
                    public void accept(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        ImTracker.sendImFailed((CallLog) getFirst(), to, ImTracker.errorCode((ErrorCodeException) error));
                    }
                });
    }

    /**
     * Same shape as sendAndReportTo but over the text send task, with the default tracking events
     * and no timeout transformer.
     */
    public static Observable sendAndReportPayload(CallLog log) {
        return Observable.just(log)
                .doOnNext(callLog -> ImTracker.sendImDefault(callLog))
                .flatMap(callLog -> sendTextObservable(callLog))
                .zipWith(Observable.just(log), (id, callLog) -> setStatusOnResend((Integer) id, (CallLog) callLog))
                .doOnNext(callLog -> ImTracker.sendImOkDefault((CallLog) callLog))
                .doOnError(new ValuePair(log) {
                    @Override
                    public void accept(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        ((CallLog) getFirst()).setState(109);
                    }
                })
                .doOnError(new ValuePair(log) {
                    @Override
                    public void accept(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        ImTracker.sendImFailDefault((CallLog) getFirst(), ImTracker.errorCode((ErrorCodeException) error));
                    }
                });
    }

    /**
     * Marks a message as read (or pending, if a mark request is already in flight for this uid).
     */
    public static void markRead(String uid, int id) {
        // Example: with readIds {u: 5}, markRead(u, 5) and markRead(u, 3) return here, and
        // markRead(u, 7) goes on.
        Integer lastId = readIds.get(uid);
        if (lastId != null && lastId >= id) return;

        // Coalescing: while a request is in flight, only the largest later id is kept, so marks
        // for 7 then 6 leave 7 pending.
        if (readInProgress.contains(uid)) {
            Integer pendingId = pendingReadMarks.get(uid);
            if (pendingId == null || id > pendingId) {
                pendingReadMarks.put(uid, id);
            }
            return;
        }

        // Marked as in flight before the native call, so a reentrant markRead for this uid from
        // the callback only updates the pending map.
        readInProgress.add(uid);
        long[] notifyIdHolder = new long[1];

        notifyIdHolder[0] = MtcNotify.addCallback((name, notifyId, userData) -> {
            onMarkReadResult(uid, id, name, notifyId, userData);
        });

        // The handle returned by addCallback is passed to the native call as its notify id, so the
        // result reaches onMarkReadResult with the same id.
        long rv = MtcIm.Mtc_ImMarkRead(notifyIdHolder[0], uid, id);
        // Immediate failure: no result callback will come, so the callback is removed and the
        // in-flight marker cleared here, and any pending id is retried.
        if (rv != MtcConstants.ZOK) {
            MtcNotify.removeCallback(notifyIdHolder[0]);
            readInProgress.remove(uid);
            Integer pendingId = pendingReadMarks.remove(uid);
            if (pendingId != null) {
                markReadOnMainThread(uid, pendingId);
            }
        }
    }

    /**
     * Clears the read-mark state for every chat.
     */
    public static void clearCaches() {
        // Drops all three maps together, so a request in flight at the time will still run
        // onMarkReadResult and may re-add its uid to readIds.
        readIds.clear();
        pendingReadMarks.clear();
        readInProgress.clear();
    }

    // ---------------------------------------------------------------
    // RxJava observables, composed by the public API
    // ---------------------------------------------------------------

    public static ObservableSource sendTextObservable(CallLog log) {
        // Each subscription creates a new SendTextTask for the same log, so resubscribing starts
        // another send.
        return Observable.create(new SendTextTask(log));
    }

    public static ObservableSource sendInfoObservable(CallLog log) {
        return Observable.create(new SendInfoAckTask(log));
    }

    public static ObservableSource sendInfoWithAtObservable(CallLog log) {
        return Observable.create(new SendInfoTask(log));
    }

    /**
     * Zip combiner that drops the message id and returns the original log unchanged.
     */
    public static CallLog passThroughLog(Integer id, CallLog log) {
        return log;
    }

    /**
     * Stores the server-assigned id on the log and sets state 104; the setters chain, so the same
     * log instance is returned.
     */
    public static CallLog setStatusOnRetry(Integer id, CallLog log) {
        return log.setMsgId(id).setState(104);
    }

    /**
     * Same mapping as setStatusOnRetry, used by the text-send chain.
     */
    public static CallLog setStatusOnResend(Integer id, CallLog log) {
        return log.setMsgId(id).setState(104);
    }

    public static void reportImSuccess(CallLog log) {
        ImTracker.sendImSucceeded(log, "im");
    }

    public static void reportImFailure(CallLog log) {
        ImTracker.sendIm(log, "im");
    }

    public static void reportImSentTo(String to, CallLog log) {
        ImTracker.sendImSucceeded(log, to);
    }

    public static void reportImErrorTo(String to, CallLog log) {
        ImTracker.sendIm(log, to);
    }

    // ---------------------------------------------------------------
    // Internal send logic
    // ---------------------------------------------------------------

    public static void submitPending(PendingSend pending) throws JSONException {
        // Submitting and enqueueing behave the same; both start a drain at once if nothing is
        // sending.
        enqueue(pending);
    }

    public static void enqueue(PendingSend pending) throws JSONException {
        pendingQueue.offer(pending);
        // Sends immediately when idle; otherwise the entry waits until the current send's result
        // drains the queue.
        drainQueue();
    }

    /**
     * Every path that starts a send leaves sendingFlag true, and every path that gives up on one
     * clears it and drains again, so one bad entry does not stall those behind it.
     */
    public static void drainQueue() throws JSONException {
        if (sendingFlag.get()) return;
        PendingSend pending = pendingQueue.poll();
        if (pending == null) return;

        // Set before building, so a reentrant enqueue from within the build only appends to the
        // queue.
        sendingFlag.set(true);
        ObservableEmitter callback = PendingSend.getCallback(pending);
        CallLog log = PendingSend.getLog(pending);

        String payload;
        String sendInfo;
        // Both strings are built before any callback is registered; a JSONException, or a
        // RuntimeException such as the NullPointerException from requireNonNull in the builders,
        // fails only this entry with -102.
        try {
            payload = buildPayload(log);
            sendInfo = buildSendInfo(log);
        } catch (JSONException | RuntimeException e) {
            // Errors go only to emitters that are still subscribed.
            if (!callback.isDisposed()) {
                callback.onError(new ErrorCodeException(-102));
            }
            sendingFlag.set(false);
            drainQueue();
            return;
        }

        // Info sends pass the log type to Mtc_ImSendInfo; text sends use Mtc_ImSendText, which
        // takes no type.
        if (PendingSend.isSendInfo(pending)) {
            long[] notifyIdHolder = new long[1];
            notifyIdHolder[0] = MtcNotify.addCallback((name, notifyId, userData) -> {
                onSendInfoResult(callback, log, name, notifyId, userData);
            });

            long rv = MtcIm.Mtc_ImSendInfo(notifyIdHolder[0], log.getUid(), log.getType(),
                    payload, sendInfo);

            // A non-ZOK return means no notification will arrive, so the callback is removed here
            // and the next entry is started, as in the build-failure path.
            if (rv != MtcConstants.ZOK) {
                MtcNotify.removeCallback(notifyIdHolder[0]);
                if (!callback.isDisposed()) {
                    callback.onError(new ErrorCodeException(-102));
                }
                sendingFlag.set(false);
                drainQueue();
            }
        } else {
            long[] notifyIdHolder = new long[1];
            notifyIdHolder[0] = MtcNotify.addCallback((name, notifyId, userData) -> {
                onSendTextResult(callback, log, name, notifyId, userData);
            });

            long rv = MtcIm.Mtc_ImSendText(notifyIdHolder[0], log.getUid(),
                    payload, sendInfo);

            if (rv != MtcConstants.ZOK) {
                MtcNotify.removeCallback(notifyIdHolder[0]);
                if (!callback.isDisposed()) {
                    callback.onError(new ErrorCodeException(-102));
                }
                sendingFlag.set(false);
                drainQueue();
            }
        }
    }

    /**
     * Handles the single notification for an info send; the name decides success, and any other
     * name is treated as failure.
     */
    public static void onSendInfoResult(ObservableEmitter callback, CallLog log,
                                        String name, int notifyId, String userData) {
        // Removes the one-shot callback first, so this handler runs once per send.
        MtcNotify.removeCallback(notifyId);

        if ("MtcImSendInfoOkNotification".equals(name)) {
            // The id comes from MtcImMsgIdKey in the notification data, or -1 when that key is
            // missing or the data is not JSON.
            callback.onNext(parseMsgId(userData));
            callback.onComplete();
        } else {
            // The reason and detail come from the notification data, with defaults when they are
            // absent.
            ErrorCodeException error = parseSendFailure(userData);
            if (!callback.isDisposed()) {
                callback.onError(error);
            }
            // Fail every queued message for the same chat
            if (error.getMessage().contains("not_in_group")) {
                // Only queued entries are failed here; the entry being handled was already polled,
                // and its error went out above.
                Iterator<PendingSend> it = pendingQueue.iterator();
                while (it.hasNext()) {
                    PendingSend p = it.next();
                    if (PendingSend.getLog(p).getUid().equals(log.getUid())) {
                        it.remove();
                        if (!PendingSend.getCallback(p).isDisposed()) {
                            PendingSend.getCallback(p).onError(error);
                        }
                    }
                }
            }
        }

        // Cleared only after the emitter has been told, so the next send cannot start before this
        // result is delivered.
        sendingFlag.set(false);
        try {
            drainQueue();
        } catch (JSONException e) {
            // drainQueue declares JSONException but catches it around the builders, so this
            // wrapper is reached only if a JSONException escapes some other way.
            throw new RuntimeException(e);
        }
    }

    /**
     * Text-send counterpart of onSendInfoResult, with the same failure and drain handling, keyed
     * on the text success notification name.
     */
    public static void onSendTextResult(ObservableEmitter callback, CallLog log,
                                        String name, int notifyId, String userData) {
        MtcNotify.removeCallback(notifyId);

        if ("MtcImSendTextOkNotification".equals(name)) {
            callback.onNext(parseMsgId(userData));
            callback.onComplete();
        } else {
            ErrorCodeException error = parseSendFailure(userData);
            if (!callback.isDisposed()) {
                callback.onError(error);
            }
            // Fail every queued message for the same chat
            if (error.getMessage().contains("not_in_group")) {
                Iterator<PendingSend> it = pendingQueue.iterator();
                while (it.hasNext()) {
                    PendingSend p = it.next();
                    if (PendingSend.getLog(p).getUid().equals(log.getUid())) {
                        it.remove();
                        if (!PendingSend.getCallback(p).isDisposed()) {
                            PendingSend.getCallback(p).onError(error);
                        }
                    }
                }
            }
        }

        sendingFlag.set(false);
        try {
            drainQueue();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------
    // Read-receipt helpers
    // ---------------------------------------------------------------

    public static void onMarkReadResult(String uid, int targetId,
                                        String name, int notifyId, String userData) {
        // Only a notification name equal to the OK name records the id; on any other result
        // readIds is left alone, so a later mark for the same id is sent again.
        MtcNotify.removeCallback(notifyId);

        if ("MtcImMarkReadOkNotification".equals(name)) {
            readIds.put(uid, targetId);
        }

        // The marker is cleared before the pending id is re-issued, so the retry sends a request
        // instead of being coalesced again.
        readInProgress.remove(uid);
        Integer pendingId = pendingReadMarks.remove(uid);
        // Example: a mark for 5 succeeds while 7 is pending, so readIds gets 5 and then
        // markRead(u, 7) is sent.
        if (pendingId != null) {
            markReadOnMainThread(uid, pendingId);
        }
    }

    /**
     * Runs markRead on the main thread: directly when already there, otherwise posted to the main
     * handler, so the read-mark maps are changed from that thread.
     */
    public static void markReadOnMainThread(String uid, int id) {
        if (CallLogInitializer.INSTANCE.isMainThread()) {
            markRead(uid, id);
        } else {
            MtcDelegate.mainHandler.post(() -> markReadNow(uid, id));
        }
    }

    public static void markReadNow(String uid, int id) {
        markRead(uid, id);
    }

    // ---------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------

    public static int parseMsgId(String userData) {
        // Any parse failure or a missing key gives -1.
        try {
            JSONObject j = new JSONObject(userData);
            return j.optInt("MtcImMsgIdKey", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * String.replace removes every occurrence of the prefix, not just the first one, so
     * "P2P/a/P2P/b" becomes "a/b"; a null or empty uid is returned as is.
     */
    public static String stripChatPrefix(String uid) {
        if (TextUtils.isEmpty(uid)) return uid;
        // Only one prefix is stripped: a uid that starts with P2P/ is not checked for Org/.
        if (uid.startsWith("P2P/")) {
            uid = uid.replace("P2P/", "");
        } else if (uid.startsWith("Org/")) {
            uid = uid.replace("Org/", "");
        }
        return uid;
    }

    /** A received message's label ("P2P/uid", "Org/gid") as the chat's uid. */
    public static String parseLabel(String label) {
        return stripChatPrefix(label);
    }

    /**
     * Same result as parseLabel.
     */
    public static String labelToUid(String label) {
        return stripChatPrefix(label);
    }

    /** Tells the server that the chat has been seen up to msgId (a message sent from this account's other device, a read receipt). */
    public static void confirmReceived(String uid, int msgId) {
        markRead(uid, msgId);
    }

    /**
     * Goes through the same markRead path as confirmReceived, so it also skips ids at or below the
     * recorded mark.
     */
    public static void saveReceipt(String uid, int msgId) {
        markRead(uid, msgId);
    }

    /**
     * Builds the failure from the notification data, falling back to -103 and "failNotification"
     * for bad JSON or missing keys.
     */
    public static ErrorCodeException parseSendFailure(String userData) {
        int reason = -103;
        String detail = "failNotification";
        try {
            JSONObject object = new JSONObject(userData);
            reason = object.optInt("MtcImReasonKey", -103);
            detail = object.optString("MtcImReasonDetailKey", "failNotification");
        } catch (Throwable ignored) {
        }
        return new ErrorCodeException(reason, detail);
    }

    /**
     * Builds the message body sent to the server, with a shape that depends on the log type; JSON
     * errors propagate to drainQueue, which fails the send.
     */
    public static String buildPayload(CallLog log) throws JSONException {
        switch (log.getType()) {
            case "ChatHistory":
                String text = log.getContent();
                // A substring check decides whether to parse; text without "parentalControl" is
                // sent unchanged, and so is text where no flag was cleared.
                if (!text.contains("parentalControl")) {
                    return text;
                }
                JSONObject json = new JSONObject(text);
                JSONArray array = json.optJSONArray("chatList");
                if (array == null) {
                    return text;
                }
                boolean cleared = CallLogParentalControl.clearParentalControlFlags(array);
                if (!cleared) {
                    return text;
                }
                json.put("chatList", array);
                return json.toString();
            case "Location":
                // Rebuilt with just four fields; a missing coordinate makes optDouble return NaN,
                // which JSONObject.put rejects with JSONException.
                JSONObject jsonObject = new JSONObject(log.getContent());
                JSONObject jo = new JSONObject();
                jo.put("latitude", jsonObject.optDouble("latitude"));
                jo.put("longitude", jsonObject.optDouble("longitude"));
                jo.put("name", jsonObject.optString("name"));
                jo.put("address", jsonObject.optString("address"));
                return jo.toString();
            case "Recall":
                // A recall body names the target message by its imdn id and message id.
                JSONObject recallJson = new JSONObject();
                recallJson.put("MtcImImdnIdKey", log.getImdnId());
                recallJson.put("MtcImMsgIdKey", log.getMsgId());
                return recallJson.toString();
            case "Photo":
            case "Movie":
            case "Voice":
                ROFileUrl fileUrl = log.getFileUrl();
                // Without a stored file URL, the content is parsed as one, and a null parse result
                // throws NullPointerException.
                if (fileUrl == null) {
                    fileUrl = JsonParser.fromJson(log.getContent(), ROFileUrl.class);
                    Objects.requireNonNull(fileUrl);
                }
                return ROFileUrlUtilsKt.toJsonFiltered(fileUrl, true);
            default:
                // Empty or null content is sent as a single space.
                return !TextUtils.isEmpty(log.getContent()) ? log.getContent() : " ";
        }
    }

    /**
     * Builds the info JSON starting from MessageManager's base for the log, adds type-specific
     * keys, and always returns it as a string.
     */
    public static String buildSendInfo(CallLog log) throws JSONException {
        JSONObject json = MessageManager.buildImInfoJson(log);
        switch (log.getType()) {
            case "Recall":
                // The recall message gets a fresh random imdn id, while its user data below still
                // names the recalled message's ids.
                json.put("MtcImImdnIdKey", UUID.randomUUID().toString());
                if (SystemMessageSpans.isAtMessage(log.getUserData())) {
                    json.put("MtcImMsgAtKey", extractAtUids(log.getUserData()));
                }
                JSONObject object = new JSONObject();
                object.put("MtcImImdnIdKey", log.getImdnId());
                object.put("MtcImMsgIdKey", log.getMsgId());
                json.put("MtcImUserDataKey", object.toString());
                break;
            case "At":
            case "AtSelf":
            case "AtAll":
                json.put("MtcImMsgAtKey", extractAtUids(log.getUserData()));
                break;
            case "Photo":
            case "Movie":
                ROFileUrl files = log.getFileUrl();
                if (files == null) {
                    files = JsonParser.fromJson(log.getContent(), ROFileUrl.class);
                    Objects.requireNonNull(files);
                }
                // Only the preview path goes in, as a single attachment tagged thumbnail.
                JSONArray fileInfo = new JSONArray();
                JSONObject path = new JSONObject();
                path.put("MtcImAttachmentFileKey", files.getPreviewFilePath());
                path.put("MtcImAttachmentTagKey", "thumbnail");
                fileInfo.put(path);
                json.put("MtcImAttachmentKey", fileInfo);
                break;
            case "React":
                // getString throws JSONException when the base JSON has no user data, which fails
                // the send.
                JSONObject oi = new JSONObject(json.getString("MtcImUserDataKey"));
                String messageOwnUid = oi.optString("uid");
                // The message owner's uid becomes the notify list with a trailing semicolon and is
                // removed from the user data that is sent.
                json.put("Notify.Uids", messageOwnUid + ";");
                oi.remove("uid");
                json.put("MtcImUserDataKey", oi.toString());
                break;
            case "ConfInvite":
                String userData = json.optString("MtcImUserDataKey");
                // The group name is taken from the conference invite parsed out of the user data;
                // a null parse result throws NullPointerException.
                ImConfInviteInfo confInviteInfo = JsonParser.fromJson(userData, ImConfInviteInfo.class);
                Objects.requireNonNull(confInviteInfo);
                json.put("Notify.OrgName", confInviteInfo.getGroupName());
                json.put("Notify.Text", log.getContent());
                break;
            case "Doodle":
                ROFileUrl fileUrl = log.getFileUrl();
                if (fileUrl == null) {
                    // Unlike the Photo case, the fallback file URL is parsed from the user data,
                    // not the content.
                    fileUrl = JsonParser.fromJson(log.getUserData(), ROFileUrl.class);
                    Objects.requireNonNull(fileUrl);
                }
                json.put("MtcImUserDataKey", ROFileUrlUtilsKt.toJsonFiltered(fileUrl, true));
                break;
        }
        // For invisible logs this overwrites any notify list set above, including the React one,
        // with a lone separator.
        if (!log.isVisible()) {
            json.put("Notify.Uids", ";");
        }
        return json.toString();
    }

    /**
     * Example: data uids [a, "", b] give "a;b;", with empty uids skipped.
     */
    public static String extractAtUids(String userData) {
        AtInfo atInfo = JsonParser.fromJson(userData, AtInfo.class);
        StringBuilder result = new StringBuilder();
        List<AtInfo.DataBean> data = atInfo.getData();
        for (AtInfo.DataBean bean : data) {
            if (TextUtils.isEmpty(bean.getUid())) continue;
            // A reserved id ends the loop at once with "All", dropping any uids gathered before
            // it.
            if (MtcUserUtils.isReservedDashId(bean.getUid())) {
                return "All";
            }
            result.append(bean.getUid()).append(";");
        }
        return result.toString();
    }

    public static void notifyImEnd(String uid, long notifyId) {
        MtcIm.Mtc_ImNotifyEnd(uid, notifyId);
    }

    /**
     * Calls Mtc_ImNotifyEnd on the main thread, posting to the main handler when called from
     * another thread.
     */
    public static void endNotifyOnMain(String uid, long notifyId) {
        if (CallLogInitializer.INSTANCE.isMainThread()) {
            notifyImEnd(uid, notifyId);
        } else {
            MtcDelegate.mainHandler.post(() -> notifyImEnd(uid, notifyId));
        }
    }

    // ---------------------------------------------------------------
    // Inner types
    // ---------------------------------------------------------------

    public static final class PendingSend extends ValueObject {
        /**
         * Binds the emitter that gets the send's result to its log; sendInfo picks the native call
         * in drainQueue.
         */
        public PendingSend(ObservableEmitter callback, CallLog log, boolean sendInfo) {
            this.callback = callback;
            this.log = log;
            this.sendInfo = sendInfo;
        }

        public final ObservableEmitter callback;
        public final CallLog log;
        public final boolean sendInfo;

        public static CallLog getLog(PendingSend p) { return p.log; }
        public static ObservableEmitter getCallback(PendingSend p) { return p.callback; }
        public static boolean isSendInfo(PendingSend p) { return p.sendInfo; }

        private boolean equalsFields(Object o) {
            if (o == null) {
                return false;
            }
            Class otherClass = o.getClass();
            if (PendingSend.class != otherClass) {
                return false;
            }
            // Equal only to another PendingSend with equal callback, log and sendInfo, compared
            // element-wise through their equals.
            return Arrays.equals(fields(), ((PendingSend) o).fields());
        }

        // Field values used by equals, hashCode and toString
        private Object[] fields() {
            return new Object[]{callback, log, sendInfo};
        }

        @Override
        public final boolean equals(Object o) {
            return equalsFields(o);
        }

        @Override
        public final int hashCode() {
            // Hashes the same field array that equals compares, so equal instances hash alike.
            return HashHelper.hash(PendingSend.class, fields());
        }

        @Override
        public final String toString() {
            return ObjectStringHelper.formatObject(fields(), PendingSend.class, "a;b;c");
        }
    }
}
