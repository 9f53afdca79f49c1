package app.group;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import app.params.UriFileCopier;

import app.file.FileProcessingException;

import com.zenrimex.cyvabex.ActionThrottle;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.bean.UserPropQueryInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.video.JTProxyCacheManager;
import com.cyvabex.cloud.lemon.MtcConstants;

import app.message.IncomingMessageHandler;
import app.message.RealmHelper;
import app.message.MainRealmHolder;

import app.friend2.FriendOps;

import account.BuddyRelationRx;
import account.EventBus;
import account.ImMessageSender;
import account.NetworkTransformers;
import account.Pair;
import account.TripleHolder;
import account.BoundFunction;
import account.ValuePair;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import app.calllog2.CallLogManager;
import app.calllog2.ConversationManager;

import jd.TimestampSync;

import app.calllog.playback.CallLogUtilsKt;
import app.calllog.playback.ImdnDeliveryMessage;
import app.calllog.playback.ImdnProgressMessage;

import app.res.StringIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import notification.NotificationHelper3;

import app.system.BitmapUtil;
import app.system.MtcDelegate;

import app.oss.OssUploader;
import app.oss.OssResponse;
import app.oss.UrlNormalizeKt;

import app.util2.StringUtil;
import app.util2.LogUtil;
import app.util2.StoreChannel;
import app.util2.FileUtils;
import app.util2.MediaUtils;
import app.util2.MtcUserUtils;
import app.util2.DurationFormatter;

import app.event.SensitiveCallLogEvent;

import app.group2.ROFileUrlUtilsKt;

import app.image.GlideHelper;

import app.format.FileSizes;

import app.DateFormats;

import app.errors.ErrorCodeException;

import risk.RiskControl;

import json.JsonParser;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Sends IM call logs through a pipeline chosen by type, records send failures on the stored log,
 * and runs user-profile lookups one at a time through a queue.
 */
public abstract class MessageSender {
    /**
     * Only one SendWorker is active at a time, and pendingQueue holds the lookups waiting for it.
     * Both are plain static fields with no locking around them.
     */
    public static SendWorker currentWorker;
    public static final Queue<PendingRequest> pendingQueue = new LinkedList<>();

    /**
     * Answers from the stored friend only when this uid was fetched within the throttle interval.
     * Otherwise, or when no friend row exists, the lookup is queued and resolved by a SendWorker.
     */
    public static ObservableSource queryUserInfo(String uid) {
        UserInfo userInfo;
        if (ActionThrottle.isWithinInterval(uid)) {
            userInfo = readUserInfoFromDb(uid);
        } else {
            userInfo = null;
        }
        if (userInfo != null) {
            return Observable.just(userInfo);
        }
        return Observable.create(new BuddyLookupTask(uid));
    }

    public static ObservableSource sendToChannel(String channel, CallLog log) {
        return ImMessageSender.sendAndReportTo(log, channel);
    }

    public static void resendVoice(CallLog log) {
        sendVoiceImpl(log, "im");
    }

    public static ObservableSource completeSendOnMain(CallLog log) {
        return completeSend(log).compose(NetworkTransformers.observeOnMain());
    }

    /**
     * The result string is ignored, so any value maps to ZOK.
     */
    public static Integer toOkCode(String result) {
        return MtcConstants.ZOK;
    }

    /**
     * Saves inside one transaction. On any failure the transaction is cancelled if still open and
     * the error is dropped, so the caller gets the same friend back either way.
     */
    public static ServerFriend saveFriendLocally(ServerFriend friend) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                CallLogManager.onFriendUpdated(realm, realm.copyToRealmOrUpdate(friend));
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return friend;
    }

    /**
     * Every error reaching here must be an ErrorCodeException; any other type fails the cast.
     */
    public static ObservableSource toErrorCode(Throwable error) {
        return Observable.just(((ErrorCodeException) error).getReason());
    }

    public static String refreshFriendAfterUpdate(String result, ServerFriend friend) {
        ServerFriend.refresh(friend).subscribe();
        return result;
    }

    public static CallLog pickSecond(CallLog first, CallLog second) {
        return second;
    }

    public static Boolean updateSucceeded(String result) {
        return Boolean.TRUE;
    }

    /**
     * Adds a local notice log with empty content and status 104. It goes into the conversation
     * only when addMessage returned a stored row.
     */
    public static void insertInfoLog(Person person, String type, Realm realm) {
        CallLog log = ImCallLogDbUtils.addMessage(realm, CallLog.create(person, type, "").setStatus(104));
        if (log != null) {
            ConversationManager.INSTANCE.saveCallLog(realm, log);
        }
    }

    /**
     * Only reason 2007 from the update turns into adding the friend; any other error is passed on.
     */
    public static ObservableSource addFriendIfMissing(ServerFriend friend, Throwable error) {
        if (((ErrorCodeException) error).getReason() == 2007) {
            return addFriend(friend);
        }
        return Observable.error(error);
    }

    public static String locationPairsToJson(Pair coordinate, Pair place) {
        return locationToJson((Double) coordinate.getFirst(), (Double) coordinate.getSecond(), (String) place.getFirst(),
                (String) place.getSecond());
    }

    /**
     * Malformed JSON leaves the remaining fields unset instead of failing. optString gives "" for
     * absent keys.
     */
    public static Person parsePersonJson(String json) {
        Person person = new Person();
        try {
            JSONObject object = new JSONObject(json);
            person.setUri(object.optString("Uri"));
            person.setUid(object.optString("Uid"));
            person.setDisplayName(object.optString("DisplayName"));
            person.setThumbnailUrl(object.optString("ThumbnailUrl"));
        } catch (JSONException e) {
        }
        return person;
    }

    public static CallLog applyLocationContent(String json, CallLog log) {
        return log.setContent(json);
    }

    /**
     * org.json drops a key whose value is null, so null fields are absent from the output rather
     * than written as null.
     */
    public static String personToJson(Person person) {
        JSONObject object = new JSONObject();
        try {
            object.put("Uri", person.getUri());
            object.put("Uid", person.getUid());
            object.put("DisplayName", person.getDisplayName());
            object.put("ThumbnailUrl", person.getThumbnailUrl());
        } catch (JSONException e) {
        }
        return object.toString();
    }

    public static SendWorker getCurrentWorker() {
        return currentWorker;
    }

    public static ObservableSource saveLocationLogOnMain(CallLog log) {
        return saveLog(log).compose(NetworkTransformers.observeOnMain());
    }

    // Server time in seconds plus 15 days.
    public static long getFileExpiryTime() {
        return DurationFormatter.millisToSeconds(TimestampSync.INSTANCE.getServerTime()) + 1296000;
    }

    public static Queue<PendingRequest> getPendingQueue() {
        return pendingQueue;
    }

    public static CallLog attachVideoUrl(ROFileUrl fileUrl, CallLog log) {
        log.setFileUrl(fileUrl);
        log.setContent(ROFileUrlUtilsKt.toJson(fileUrl));
        return log;
    }

    /**
     * JSONObject rejects NaN and infinite doubles, and the exception is swallowed. Every key after
     * the bad one is missing, e.g. a NaN latitude yields "{}".
     */
    public static String locationToJson(double latitude, double longitude, String name, String address) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("latitude", latitude);
            payload.put("longitude", longitude);
            payload.put("name", name);
            payload.put("address", address);
        } catch (JSONException e) {
        }
        return payload.toString();
    }

    public static void setCurrentWorker(SendWorker worker) {
        currentWorker = worker;
    }

    public static ObservableSource saveVideoLogOnMain(CallLog log) {
        return saveLog(log).compose(NetworkTransformers.observeOnMain());
    }

    public static Observable loadFriend(String uid) {
        return Observable.just(uid).doOnNext(item -> checkFriendAllowed(item))
                .flatMap(item -> queryUserInfo(item));
    }

    public static void postRequest(PendingRequest request) {
        enqueueRequest(request);
    }

    public static void notifyUploadStart(CallLog log) {
        ImdnDeliveryMessage.INSTANCE.create(log.getImdnId());
    }

    /**
     * markRecall changes the type to "Recall" before the row is removed, so the info send carries
     * the recall type. The chat hands over a copy of its row, so the row keeps its own type.
     */
    public static void recall(CallLog log) {
        prepareRecall(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendInfoImpl((CallLog) item)).subscribe();
    }

    public static void drainQueue() {
        runNextRequest();
    }

    // Copies a plain local video into the upload cache before it is uploaded.
    public static CallLog copyVideoToUploadFile(CallLog log) throws FileProcessingException, IOException {
        ROFileUrl fileUrl = log.getFileUrl();
        String path = FileUtils.resolveFilePath(fileUrl.getLocalUriString());
        File file;
        // A file that already has an encrypted URL, or already sits inside the IM cache, is used
        // in place. Anything else is copied to an upload path derived from its URI.
        if (TextUtils.isEmpty(fileUrl.getEncryptedUrl()) && !path.startsWith(MediaUtils.getImCacheDir())) {
            Uri uri = Uri.fromFile(new File(path));
            file = new File(MediaUtils.getImUploadPath(uri.toString()));
            // A non-empty file already at the upload path is reused. If both copy attempts fail,
            // the I/O error of the second attempt is passed on to the caller.
            if (file.length() == 0L && !UriFileCopier.copy(uri, file)) {
                FileUtils.copyUriToFile(uri, file);
            }
        } else {
            file = new File(path);
        }
        // Size and length both take the byte count of the file that will actually be uploaded.
        fileUrl.setLocalUriString(Uri.fromFile(file).toString());
        fileUrl.setSize(file.length());
        fileUrl.setLength(file.length());
        fileUrl.setMovieSize(FileSizes.format(file.length()));
        return log.setContent(ROFileUrlUtilsKt.toJson(fileUrl));
    }

    /**
     * Text-like types, Doodle included, go through sendTextImpl, which also uploads the doodle.
     * Photo, Movie and Voice have their own upload steps, and every other type is sent as info.
     */
    public static void resend(CallLog log) {
        String type = log.getType();
        if (!"Text".equals(type) && !"At".equals(type) && !"AtSelf".equals(type) && !"AtAll".equals(type)
                && !"Doodle".equals(type) && !"Gif".equals(type) && !"Sticker".equals(type)
                && !"ConfSchedule".equals(type) && !"GroupShare".equals(type)) {
            if ("Photo".equals(type)) {
                prepareResend(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendPhotoImpl((CallLog) item)).subscribe();
                return;
            }
            if ("Movie".equals(type)) {
                prepareResend(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendVideoImpl((CallLog) item)).subscribe();
                return;
            }
            if ("Voice".equals(type)) {
                prepareResend(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> resendVoice((CallLog) item)).subscribe();
                return;
            }
            prepareResend(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendInfoImpl((CallLog) item)).subscribe();
            return;
        }
        prepareResend(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendTextImpl((CallLog) item)).subscribe();
    }

    public static UserInfo loadCachedUserInfo(String uid) {
        return readUserInfoFromDb(uid);
    }

    /**
     * Emits the log only when a stored row was updated.
     */
    public static ObservableSource updateIfExists(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            if (ImCallLogDbUtils.updateMessage(realm, log) != null) {
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    /**
     * The invite goes out as buddy message type 13. Success maps to ZOK, and an ErrorCodeException
     * maps to its reason code.
     */
    public static Observable<Integer> sendBuddyInvite(ServerFriend friend, String message, String from, String groupName) {
        return BuddyRelationRx.sendBuddyMessage(friend.getUid(), 13,
                JsonParser.toJson(new ServerBuddyInviteInfo(message, from, groupName)),
                FriendOps.getRelationType(friend), friend.getName())
                .map(item -> toOkCode(item)).onErrorResumeNext(error -> toErrorCode(error));
    }

    public static void onSendFailed(CallLog log, Throwable error) {
        handleSendFailure(log, error);
    }

    public static ObservableSource updateVideoLogOnMain(CallLog log) {
        return Observable.just(log).flatMap(item -> updateIfExists(item)).compose(NetworkTransformers.observeOnMain());
    }

    public static void sendFriendRequest(String uid) {
        ImMessageSender.sendAndReportDefault(CallLog.create(Person.create(null, uid, null), "FriendRequest", ""))
                .onErrorResumeWith(Observable.empty()).subscribe();
    }

    /**
     * Runs prepareSync, then checkAddable, then requires the network before the server add. The
     * result passes through refreshFriendAfterAdd and onServerResult and always maps to TRUE.
     */
    public static Observable addFriend(ServerFriend friend) {
        return Observable.just(friend).doOnNext(item -> item.prepareSync())
                .flatMap(item -> ServerFriend.checkAddable(item)).compose(NetworkTransformers.requireNetwork())
                .flatMap(item -> BuddyRelationRx.addFriend(item))
                .zipWith(Observable.just(friend), (result, saved) -> refreshFriendAfterAdd(result, saved))
                .doOnNext(item -> ServerFriend.onServerResult(item)).map(item -> addSucceeded(item));
    }

    public static void resetVideoProgress(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 0);
    }

    /**
     * After saving, the caller's own log object is the one sent as the update.
     */
    public static void saveAndSendUpdate(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain())
                .zipWith(Observable.just(log), (first, second) -> pickSecond((CallLog) first, (CallLog) second))
                .doOnNext(item -> sendUpdate((CallLog) item)).subscribe();
    }

    /**
     * Requests are served in arrival order; runNextRequest starts one only when no worker is
     * active.
     */
    public static void enqueueRequest(PendingRequest request) {
        pendingQueue.offer(request);
        runNextRequest();
    }

    public static ObservableSource ensureVideoUploadFile(CallLog log) {
        // A log without a fileUrl gets one parsed from its content; unparseable content throws
        // through requireNonNull.
        if (log.getFileUrl() == null) {
            ROFileUrl fileUrl = JsonParser.parse(log.getContent(), ROFileUrl.class);
            Objects.requireNonNull(fileUrl);
            log.setFileUrl(fileUrl);
        }
        // The local copy runs only while there is no playable URL and no recorded size. A log with
        // either is passed on unchanged.
        if (TextUtils.isEmpty(ROFileUrlUtilsKt.pickPlayableUrl(log.getFileUrl())) && log.getFileUrl().getSize() <= 0L) {
            return Observable.just(log).map(item -> copyVideoToUploadFile(item))
                    .compose(NetworkTransformers.onComputation())
                    .flatMap(item -> updateVideoLogOnMain(item)).doOnNext(item -> resetVideoProgress((CallLog) item));
        }
        return Observable.just(log);
    }

    public static void sendUpdate(CallLog log) {
        subscribeSend(log, Observable.just(log).flatMap(item -> ImMessageSender.sendAndReportUpdate(item)));
    }

    // Fits the long side into 160px unless the short side would drop below 72px.
    public static int[] scaleSize(int[] size) {
        int min = Math.min(size[0], size[1]);
        int max = Math.max(size[0], size[1]);
        // Both sides must exceed their bounds, otherwise the size comes back unchanged. 1000x500:
        // scale 0.16 gives 160x80. 1000x300: 0.16 would leave 48 on the short side, so the scale
        // becomes 72/300 = 0.24, giving 240x72.
        if (min > 72 && max > 160) {
            float scale = 160.0F / max;
            float minSide = min;
            if (scale * minSide < 72.0F) {
                scale = 72.0F / minSide;
            }
            size = new int[]{(int) (size[0] * scale), (int) (size[1] * scale)};
        }
        return size;
    }

    /**
     * Stores the uploaded URI and an expiry 15 days ahead. The content is then rewritten so the
     * sent JSON includes both.
     */
    public static CallLog applyMovieUpload(OssResponse response, CallLog log) {
        log.getFileUrl().setEncryptedUrl(response.getUri());
        log.getFileUrl().setFileExpiryDate(getFileExpiryTime());
        log.setContent(ROFileUrlUtilsKt.toJson(log.getFileUrl()));
        return log;
    }

    public static void sendInfo(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendInfoImpl((CallLog) item)).subscribe();
    }

    /**
     * Does nothing while a worker is active. SendWorker.finish clears currentWorker and calls back
     * here.
     */
    public static void runNextRequest() {
        if (currentWorker == null) {
            PendingRequest request = pendingQueue.poll();
            if (request != null) {
                (currentWorker = new SendWorker(request)).run();
            }
        }
    }

    /**
     * A playable URL whose file is already in the proxy cache is uploaded from that file;
     * otherwise no path is passed to the uploader.
     */
    public static ObservableSource uploadMovie(CallLog log) {
        String movieProxyUrl = ROFileUrlUtilsKt.pickPlayableUrl(log.getFileUrl());
        File movieFile;
        String movieFilePath;
        if (!TextUtils.isEmpty(movieProxyUrl)
                && (movieFile = JTProxyCacheManager.INSTANCE.getCacheFile(movieProxyUrl)).exists()) {
            movieFilePath = movieFile.getAbsolutePath();
        } else {
            movieFilePath = null;
        }
        return OssUploader.INSTANCE.upload("im", log.getFileUrl(), movieFilePath, "mp4", log.getPeerUid())
                .doOnNext(new UploadProgressObserver(log)).takeLast(1)
                .zipWith(Observable.just(log), (response, item) -> applyMovieUpload((OssResponse) response, (CallLog) item));
    }

    /**
     * Info sends have no upload step: a risk check, an optional chat history sync, then the
     * default send.
     */
    public static void sendInfoImpl(CallLog log) {
        LogUtil.debug("MtcUserManager", "sendImplInfo" + log.getType() + ":" + log.getPeerUid() + ", " + log.getImdnId());
        subscribeSend(log, Observable.just(log).compose(RiskControl.callLogTransformer())
                .flatMap(item -> syncChatHistoryIfNeeded(item)).compose(NetworkTransformers.timeout(300000L))
                .flatMap(item -> ImMessageSender.sendAndReportDefault((CallLog) item)));
    }

    /**
     * History sync applies only in kids mode, to Photo, Movie and ChatHistory logs whose parental
     * control is neither 2 nor 5. All other logs pass through unchanged.
     */
    public static Observable syncChatHistoryIfNeeded(CallLog log) {
        if (StoreChannel.isKidsMode()
                && ("Photo".equals(log.getType()) || "Movie".equals(log.getType()) || "ChatHistory".equals(log.getType()))
                && log.getParentalControl() != 2 && log.getParentalControl() != 5) {
            // The sync result is paired with the original log, the layout handleHistorySync reads:
            // first the result, second the log.
            return Observable.just(log).flatMap(item -> ChatHistorySync.INSTANCE.syncCallLog(item))
                    .zipWith(Observable.just(log), (synced, original) -> new TripleHolder(synced, original))
                    .flatMap(item -> handleHistorySync(log, item));
        }
        return Observable.just(log);
    }

    public static ObservableSource updateIfStored(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            if (ImCallLogDbUtils.updateMessage(realm, log) != null) {
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    public static void saveOnly(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).subscribe();
    }

    /**
     * Each participant except self gets a ConfInvite log of its own, sent one after another.
     */
    public static void sendConfInvites(ConfInfo confInfo) {
        Observable.just(confInfo).map(item -> buildConfInviteLogs(item))
                .flatMap(item -> Observable.fromArray((Object[]) item)).flatMap(item -> sendInviteLog((CallLog) item)).subscribe();
    }

    public static ObservableSource updateStoredLogOnMain(CallLog log) {
        return Observable.just(log).flatMap(item -> updateIfStored(item)).compose(NetworkTransformers.observeOnMain());
    }

    /**
     * Passes the main Realm to insertInfoLog.
     */
    public static void insertInfoLogAsync(Person person, String type) {
        RealmHelper.getMainRealm().executeTransactionAsync(realm -> insertInfoLog(person, type, realm));
    }

    /**
     * New participants get invites whose candidate list holds both the existing and the new
     * participants.
     */
    public static void sendConfInvitesTo(ConfInfo confInfo, List participants) {
        Observable.just(new TripleHolder(confInfo, participants)).map(item -> buildConfInviteLogsFor(item))
                .flatMap(item -> Observable.fromArray((Object[]) item)).flatMap(item -> sendExtraInviteLog((CallLog) item)).subscribe();
    }

    public static void finishVideoProgress(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 100);
    }

    /**
     * The location JSON is built and set as content before the log is saved, and only then sent.
     */
    public static void sendLocation(CallLog log, double latitude, double longitude, String name, String address) {
        Observable.zip(Observable.just(new Pair(latitude, longitude)), Observable.just(new Pair(name, address)),
                (coordinate, place) -> locationPairsToJson(coordinate, place))
                .zipWith(Observable.just(log), (json, item) -> applyLocationContent(json, item))
                .compose(NetworkTransformers.onNewThread())
                .flatMap(item -> saveLocationLogOnMain(item)).doOnNext(item -> sendInfoImpl((CallLog) item)).subscribe();
    }

    public static void sendVideo(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendVideoImpl((CallLog) item)).subscribe();
    }

    /**
     * Adds "ignore" as the string "true" to the payload. A payload that is not a JSON object
     * throws JSONException.
     */
    public static TripleHolder markIgnore(TripleHolder holder) throws JSONException {
        JSONObject object = new JSONObject((String) holder.getThird());
        object.put("ignore", Boolean.TRUE.toString());
        return holder.withThird(object.toString());
    }

    public static void sendVideoFile(CallLog log, ROFileUrl fileUrl) {
        Observable.just(fileUrl).doOnNext(item -> fillMovieInfo(item))
                .zipWith(Observable.just(log), (url, item) -> attachVideoUrl(url, item))
                .compose(NetworkTransformers.onNewThread())
                .flatMap(item -> saveVideoLogOnMain(item)).doOnNext(item -> sendVideoImpl((CallLog) item)).subscribe();
    }

    public static void sendPhoto(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendPhotoImpl((CallLog) item)).subscribe();
    }

    /**
     * The holder carries the person first, the type second and the payload third.
     */
    public static CallLog buildParentalLog(TripleHolder holder) {
        return CallLog.create((Person) holder.getFirst(), (String) holder.getSecond(), "")
                .setPayload((String) holder.getThird());
    }

    /**
     * Video progress: the copy step may reset it to 0, the uploader reports up to 99, 100 follows
     * the send, and -1 is reported on any error.
     */
    public static void sendVideoImpl(CallLog log) {
        LogUtil.debug("MtcUserManager", "sendImplVideo:" + log.getPeerUid() + ", " + log.getImdnId());
        subscribeSend(log, Observable.just(log).compose(RiskControl.callLogTransformer())
                .doOnNext(item -> notifyUploadStart(item))
                .flatMap(item -> ensureVideoUploadFile(item)).flatMap(item -> uploadMovie((CallLog) item))
                .flatMap(item -> updateStoredLogOnMain((CallLog) item)).flatMap(item -> syncChatHistoryIfNeeded((CallLog) item))
                .compose(NetworkTransformers.timeout(300000L)).flatMap(item -> ImMessageSender.sendAndReportDefault((CallLog) item))
                .doOnNext(item -> finishVideoProgress((CallLog) item))
                .doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            // Reports progress -1 for this message when any step fails.
            public void handle(Throwable error) {
                ImdnProgressMessage.INSTANCE.create(((CallLog) getFirst()).getImdnId(), -1);
            }
        }));
    }

    public static void sendVoice(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendVoiceDefault((CallLog) item)).subscribe();
    }

    public static Boolean parentalSent(CallLog log) {
        return Boolean.TRUE;
    }

    /**
     * Parental notices carry the ignore flag in the payload. A successful send maps to TRUE, and
     * Boolean.FALSE is given as the fallback.
     */
    public static Observable sendParentalNotice(String action, Person person, String payload) {
        return Observable.just(new TripleHolder(person, action, payload)).map(item -> markIgnore(item))
                .map(item -> buildParentalLog(item)).compose(NetworkTransformers.timeout(300000L))
                .flatMap(item -> ImMessageSender.sendAndReportDefault(item))
                .map(item -> parentalSent((CallLog) item)).onErrorReturnItem(Boolean.FALSE);
    }

    public static File getMoviePreviewFile(String uriString) {
        DeviceInfoKt.throwError("getMoviePreviewFile must be in thread");
        File previewFile = new File(MediaUtils.getVideoThumbnailPath(uriString));
        // An existing thumbnail over 9216 bytes (9 KiB) is not reused; a fresh unique path is
        // taken instead.
        if (previewFile.length() > 9216L) {
            previewFile = new File(FileUtils.getUniquePath(previewFile.getAbsolutePath()));
        }
        // An empty file is filled from a 160x160 thumbnail bitmap with the same 9216-byte bound,
        // so an existing small thumbnail is reused as is.
        if (previewFile.length() == 0L) {
            BitmapUtil.saveJpegToFile(MediaUtils.loadThumbnailBitmap(Uri.parse(uriString), 160, 160), previewFile, 160,
                    160, 9216L);
        }
        return previewFile;
    }

    public static ObservableSource savePhotoLogOnMain(CallLog log) {
        return saveLog(log).compose(NetworkTransformers.observeOnMain());
    }

    public static Observable<Boolean> sendParentalControlKids(Person person, String payload) {
        return sendParentalNotice("ParentalControlKids", person, payload);
    }

    /**
     * Builds UserInfo from the stored friend alone and returns null when no friend row matches the
     * uid. Session status is not copied.
     */
    public static UserInfo readUserInfoFromDb(String uid) {
        UserInfo userInfo;
        try (Realm realm = RealmHelper.getRealm()) {
            ServerFriend friend = FriendOps.findOrUpdateFriend(realm, Person.create(null, uid, null), false);
            if (friend == null) {
                return null;
            }
            userInfo = new UserInfo();
            userInfo.setUid(friend.getUid());
            userInfo.setAvatarLarge(friend.getAvatarUrl());
            userInfo.setNickName(friend.getNickName());
            userInfo.setBirthday(friend.getBirthday());
            userInfo.setGender(friend.getGender());
            userInfo.setVersion(friend.getVersion());
            userInfo.setLoginCountry(friend.getLoginCountry());
            userInfo.setCyvaBexId(friend.getCyvabexId());
            userInfo.setSuspect(friend.getSuspect());
            userInfo.setBanEndTime(friend.getBanEndTime());
            userInfo.setPackageName(friend.getPackageName());
            userInfo.setOutPhone(friend.getOutPhone());
            userInfo.setParentPhone(friend.getParentPhone());
            userInfo.setFamilyDue(friend.getFamilyDue());
            userInfo.setPremiumDue(friend.getPremiumDue());
            userInfo.setKidsPremiumDue(friend.getKidsPremiumDue());
            userInfo.setRequireOrgInvite(friend.getRequireOrgInvite());
        }
        return userInfo;
    }

    public static CallLog attachPhotoUrl(ROFileUrl fileUrl, CallLog log) {
        log.setFileUrl(fileUrl);
        log.setContent(ROFileUrlUtilsKt.toJson(fileUrl));
        return log;
    }

    public static Observable<Boolean> sendParentalControl(Person person, String payload) {
        return sendParentalNotice("ParentalControl", person, payload);
    }

    /**
     * Every failure is logged. A FileNotFoundException is also reported as an issue tagged with
     * the log type.
     */
    public static void handleSendFailure(CallLog log, Throwable error) {
        LogUtil.logFailure("MtcUserManager", "sendImplFail:" + log.getPeerUid() + ", " + log.getImdnId(), error);
        if (error instanceof FileNotFoundException) {
            LogUtil.reportIssue(String.format(Locale.US, "FileNotFoundException:imSend %s", log.getType()),
                    "FileNotFoundException");
        }
        Observable failed = Observable.just(log).doOnNext(new ValuePair(error) {
            @Override
            public void accept(Object o) {
                handle((CallLog) o);
            }

            // Stores the failure reason derived from the server error.
            public void handle(CallLog item) {
                try (Realm realm = RealmHelper.getRealm()) {
                    Throwable cause = (Throwable) getFirst();
                    if (cause instanceof ErrorCodeException) {
                        ErrorCodeException exception = (ErrorCodeException) cause;
                        int reason = exception.getReason();
                        // Reason codes map to fail reasons: -140 to 9, 4002 to 10, 4003 to 11.
                        // Other codes are matched on message text: account-deleted to 7,
                        // account-banned to 8, not_in_group to 12. Anything else leaves the fail
                        // reason untouched.
                        if (reason == -140) {
                            item.setSequence(9);
                        } else if (reason == 4002) {
                            item.setSequence(10);
                        } else if (reason == 4003) {
                            item.setSequence(11);
                        } else {
                            String message = exception.getMessage();
                            if (message.contains("account-deleted-error")) {
                                item.setSequence(7);
                            } else if (message.contains("account-banned-error")) {
                                item.setSequence(8);
                            } else if (message.contains("not_in_group")) {
                                item.setSequence(12);
                            }
                        }
                    }
                    // The log is marked failed whatever the error type.
                    ImCallLogDbUtils.markFailed(realm, item);
                }
            }
        }).filter(item -> shouldNotifyFailure((CallLog) item)).subscribeOn(account.Schedulers.getDatabase());
        // A failure notice is raised only for logs that pass shouldNotifyFailure.
        failed.doOnNext(item -> NotificationHelper3.INSTANCE.postCallLog((CallLog) item)).subscribe();
    }

    public static void resetPhotoProgress(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 0);
    }

    /**
     * Image info and compression run before saving, so the stored log already points at the
     * compressed file.
     */
    public static void sendPhotoFile(CallLog log, ROFileUrl fileUrl) {
        Observable.just(fileUrl).doOnNext(item -> fillImageInfo(item))
                .zipWith(Observable.just(log), (url, item) -> attachPhotoUrl(url, item))
                .compose(NetworkTransformers.onIo())
                .flatMap(item -> savePhotoLogOnMain(item)).doOnNext(item -> sendPhotoImpl((CallLog) item)).subscribe();
    }

    /**
     * Marks the log sent in the database before checking whether to show the state tip.
     */
    public static Observable completeSend(CallLog log) {
        LogUtil.debug("MtcUserManager",
                "sendImplOk:" + log.getPeerUid() + ", " + log.getImdnId() + ", " + log.getMessageId());
        return Observable.just(log).doOnNext(item -> markSent(item)).doOnNext(item -> notifyProfileTip(item));
    }

    public static void generatePreview(CallLog log) throws IOException, InterruptedException, ExecutionException {
        ROFileUrl fileUrl = log.getFileUrl();
        File previewFile;
        // A local file, when there is one, is the preview source; otherwise the image is fetched
        // through Glide.
        if (!TextUtils.isEmpty(fileUrl.getLocalUriString())) {
            String localPath = FileUtils.resolveFilePath(fileUrl.getLocalUriString());
            previewFile = new File(localPath);
        } else {
            String url = ROFileUrlUtilsKt.pickPlayableUrl(fileUrl);
            String localPath = FileUtils.resolveFilePath(fileUrl.getLocalUriString());
            if (!TextUtils.isEmpty(localPath)) {
                previewFile = new File(localPath);
            } else {
                previewFile = GlideHelper.with(JTApp.context).downloadOnly().load(UrlNormalizeKt.normalizeUrl(url)).onlyRetrieveFromCache(true)
                        .submit().get();
            }
        }
        // Sources up to 9216 bytes serve as the preview directly. Larger ones are compressed into
        // a thumbnail sized by scaleSize and bounded at 9216 bytes. An existing thumbnail under
        // that bound is reused, and an oversized one gets a new unique path.
        if (previewFile.length() > 9216L) {
            File destFile = new File(MediaUtils.getImThumbnailPath(previewFile));
            if (destFile.length() > 9216L) {
                destFile = new File(FileUtils.getUniquePath(destFile.getAbsolutePath()));
            }
            if (destFile.length() == 0L) {
                int[] imageSize = scaleSize(BitmapUtil.getOrientedImageSize(previewFile.getAbsolutePath()));
                if (!BitmapUtil.compressUriToFile(Uri.fromFile(previewFile), destFile, imageSize[0], imageSize[1],
                        9216L)) {
                    // A failed compression aborts the photo send with error -112.
                    throw Exceptions.propagate(new ErrorCodeException(-112, "generate thumbnail fail"));
                }
            }
            previewFile = destFile;
        }
        fileUrl.setPreviewFilePath(previewFile.getAbsolutePath());
        log.setContent(ROFileUrlUtilsKt.toJson(log.getFileUrl()));
    }

    /**
     * Photo progress: 0 at the start, 90 once the preview exists, up to 99 during upload, 99 after
     * the stored log is updated, 100 after the send, and -1 on any error.
     */
    public static void sendPhotoImpl(CallLog log) {
        LogUtil.debug("MtcUserManager", "sendImplPhoto:" + log.getPeerUid() + ", " + log.getImdnId());
        subscribeSend(log, Observable.just(log).compose(RiskControl.callLogTransformer())
                .doOnNext(item -> resetPhotoProgress(item))
                .flatMap(item -> ensurePreview(item)).doOnNext(item -> markPreviewReady((CallLog) item))
                .flatMap(item -> pairWithCachedPath((CallLog) item)).flatMap(item -> uploadPhoto((TripleHolder) item))
                .flatMap(item -> updatePhotoLogOnMain((CallLog) item)).doOnNext(item -> markUploadAlmostDone((CallLog) item))
                .flatMap(item -> syncChatHistoryIfNeeded((CallLog) item)).compose(NetworkTransformers.timeout(300000L))
                .flatMap(item -> ImMessageSender.sendAndReportDefault((CallLog) item))
                .doOnNext(item -> finishPhotoProgress((CallLog) item)).doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            public void handle(Throwable error) {
                ImdnProgressMessage.INSTANCE.create(((CallLog) getFirst()).getImdnId(), -1);
            }
        }));
    }

    /**
     * The type change and the database removal happen before sending. An error in them is logged
     * as a cancelled recall instead of being sent.
     */
    public static Observable prepareRecall(CallLog log) {
        LogUtil.debug("MtcUserManager", "recall:" + log.getPeerUid() + ", " + log.getImdnId());
        return Observable.just(log).doOnNext(item -> markRecall(item)).doOnNext(item -> recallInDb(item))
                .doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            public void handle(Throwable error) {
                LogUtil.error("MtcUserManager",
                        "recall cancelled:" + ((CallLog) getFirst()).getPeerUid() + ", " + ((CallLog) getFirst()).getImdnId());
            }
        }).onErrorResumeWith(Observable.empty());
    }

    public static ObservableSource ensurePreview(CallLog log) {
        if (log.getFileUrl() == null) {
            ROFileUrl fileUrl = JsonParser.parse(log.getContent(), ROFileUrl.class);
            Objects.requireNonNull(fileUrl);
            log.setFileUrl(fileUrl);
        }
        // Preview generation is skipped when a preview path is already stored, as on a resend.
        if (!TextUtils.isEmpty(log.getFileUrl().getPreviewFilePath())) {
            return Observable.just(log);
        }
        return Observable.just(log).doOnNext(item -> generatePreview(item)).compose(NetworkTransformers.onIo());
    }

    public static void sendText(CallLog log) {
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendTextImpl((CallLog) item)).subscribe();
    }

    public static void markPreviewReady(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 90);
    }

    /**
     * prepareResendInDb throws when the log is no longer stored, and that is logged as a cancelled
     * resend.
     */
    public static Observable prepareResend(CallLog log) {
        LogUtil.debug("MtcUserManager", "resend:" + log.getPeerUid() + ", " + log.getImdnId());
        return Observable.just(log).doOnNext(item -> prepareResendInDb(item)).doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            public void handle(Throwable error) {
                LogUtil.error("MtcUserManager",
                        "resend cancelled:" + ((CallLog) getFirst()).getPeerUid() + ", " + ((CallLog) getFirst()).getImdnId());
            }
        }).onErrorResumeWith(Observable.empty());
    }

    /**
     * All text-like types pass through here, but the upload and progress steps act only on Doodle
     * logs. Progress -1 on failure is likewise limited to Doodle.
     */
    public static void sendTextImpl(CallLog log) {
        LogUtil.debug("MtcUserManager", "sendImpl" + log.getType() + ":" + log.getPeerUid() + ", " + log.getImdnId()
                + ", " + log.getContent());
        subscribeSend(log, Observable.just(log).compose(RiskControl.callLogTransformer())
                .doOnNext(item -> resetDoodleProgress(item))
                .flatMap(item -> uploadDoodle(item)).compose(NetworkTransformers.timeout(300000L))
                .flatMap(item -> ImMessageSender.sendAndReportPayload((CallLog) item))
                .doOnNext(item -> finishDoodleProgress((CallLog) item)).doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            public void handle(Throwable error) {
                if ("Doodle".equals(((CallLog) getFirst()).getType())) {
                    ImdnProgressMessage.INSTANCE.create(((CallLog) getFirst()).getImdnId(), -1);
                }
            }
        }));
    }

    /**
     * Each send entry point stores the log through syncLogWithDb before its send pipeline.
     */
    public static Observable saveLog(CallLog log) {
        return Observable.just(log).doOnNext(item -> syncLogWithDb(item));
    }

    /**
     * Returns "" when there is no playable URL, when Glide gives no file, or when the lookup
     * throws. Errors never leave this method.
     */
    public static String getCachedImagePath(CallLog log) {
        String url = ROFileUrlUtilsKt.pickPlayableUrl(log.getFileUrl());
        if (!TextUtils.isEmpty(url)) {
            try {
                File file = GlideHelper.with(JTApp.context).downloadOnly().load(UrlNormalizeKt.normalizeUrl(url)).onlyRetrieveFromCache(true)
                        .submit().get();
                if (file != null) {
                    return file.getAbsolutePath();
                }
            } catch (Throwable e) {
            }
        }
        return "";
    }

    /**
     * The recorded file and its duration are wrapped in a new fileUrl before saving. channel only
     * picks where sendToChannel reports.
     */
    public static void sendRecordedFile(CallLog log, File file, long duration, String channel) {
        ROFileUrl fileUrl = new ROFileUrl();
        fileUrl.setLocalUriString(Uri.fromFile(file).toString());
        fileUrl.setDuration(duration);
        log.setFileUrl(fileUrl);
        log.setContent(ROFileUrlUtilsKt.toJson(fileUrl));
        saveLog(log).compose(NetworkTransformers.observeOnMain()).doOnNext(item -> sendVoiceVia(channel, (CallLog) item)).subscribe();
    }

    public static String refreshFriendAfterAdd(String result, ServerFriend friend) {
        ServerFriend.refresh(friend).subscribe();
        return result;
    }

    public static ObservableSource loadCachedImagePath(CallLog log) {
        return Observable.just(log).map(item -> getCachedImagePath(item)).compose(NetworkTransformers.onNewThread());
    }

    /**
     * Voice is uploaded before the send, and the channel is used only for the final send.
     */
    public static void sendVoiceImpl(CallLog log, String channel) {
        LogUtil.debug("MtcUserManager", "sendImplVoice:" + log.getPeerUid() + ", " + log.getImdnId());
        subscribeSend(log, Observable.just(log).compose(RiskControl.callLogTransformer())
                .flatMap(item -> uploadVoice(item)).compose(NetworkTransformers.timeout(300000L))
                .flatMap(item -> sendToChannel(channel, (CallLog) item)));
    }

    public static Boolean addSucceeded(String result) {
        return Boolean.TRUE;
    }

    /**
     * Pairs the cached image path, possibly "", as first with the log as second, the layout
     * uploadPhoto expects.
     */
    public static ObservableSource pairWithCachedPath(CallLog log) {
        return Observable.just(log).flatMap(item -> loadCachedImagePath(item))
                .zipWith(Observable.just(log), (path, item) -> new TripleHolder(path, item));
    }

    // Finishes a send; known server rejections are turned into local notices instead of errors.
    public static void subscribeSend(CallLog log, Observable source) {
        // Every pipeline error is first passed to onSendFailed, so the stored log is marked failed
        // even when a notice is raised below.
        source.flatMap(item -> completeSendOnMain((CallLog) item)).doOnError(new ValuePair(log) {
            @Override
            public void accept(Object o) {
                handle((Throwable) o);
            }

            public void handle(Throwable error) {
                MessageSender.onSendFailed((CallLog) getFirst(), error);
            }
        }).onErrorResumeNext(new BoundFunction(log) {
            @Override
            public Object apply(Object o) {
                return resume((Throwable) o);
            }

            public ObservableSource resume(Throwable error) {
                return Observable.just(error).flatMap(new BoundFunction((CallLog) getValue()) {
                    @Override
                    public Object apply(Object o) {
                        return handle((Throwable) o);
                    }

                    // React and Recall logs never get notices. 4002 and 4003 insert local
                    // ImStrangerForbid and ImBlacklist info logs. -140 sends a CallLogAlert whose
                    // text depends on whether the peer is a reserved dash id. The account-deleted
                    // and account-banned messages send alerts with codes 7 and 8.
                    public ObservableSource handle(Throwable error) {
                        if (error instanceof ErrorCodeException && !"React".equals(((CallLog) getValue()).getType())
                                && !"Recall".equals(((CallLog) getValue()).getType())) {
                            ErrorCodeException exception = (ErrorCodeException) error;
                            int reason = exception.getReason();
                            if (reason == 4002) {
                                MessageSender.insertInfoLogAsync(Person.fromCallLog((CallLog) getValue()), "ImStrangerForbid");
                                return Observable.just(Boolean.TRUE);
                            }
                            if (reason == 4003) {
                                MessageSender.insertInfoLogAsync(Person.fromCallLog((CallLog) getValue()), "ImBlacklist");
                                return Observable.just(Boolean.TRUE);
                            }
                            if (reason == -140) {
                                StringBuilder builder = new StringBuilder();
                                if (MtcUserUtils.isReservedDashId(((CallLog) getValue()).getPeerUid())) {
                                    builder.append("\u7fa4\u7ec4\u6210\u5458\u8d26\u53f7\u5f02\u5e38\u3002");
                                } else {
                                    builder.append("\u5bf9\u65b9\u8d26\u53f7\u5f02\u5e38\u3002");
                                }
                                StringBuilder alert = builder.append("\u8bf7\u6ce8\u610f\u4fdd\u62a4\u60a8\u7684\u8d22\u4ea7\u548c\u4e2a\u4eba\u4fe1\u606f\u5b89\u5168\uff0c\u8c28\u9632\u8bc8\u9a97\u3002");
                                CallLogUtilsKt.sendInfo(Person.fromCallLog((CallLog) getValue()), "CallLogAlert",
                                        alert.toString(), 9);
                                return Observable.just(Boolean.TRUE);
                            }
                            String message = exception.getMessage();
                            if (message.contains("account-deleted-error")) {
                                CallLogUtilsKt.sendInfo(Person.fromCallLog((CallLog) getValue()), "CallLogAlert", "", 7);
                                return Observable.just(Boolean.TRUE);
                            }
                            if (message.contains("account-banned-error")) {
                                CallLogUtilsKt.sendInfo(Person.fromCallLog((CallLog) getValue()), "CallLogAlert", "", 8);
                                return Observable.just(Boolean.TRUE);
                            }
                        }
                        // The Boolean only says whether a notice was raised; both outcomes go to
                        // the same final step.
                        return Observable.just(Boolean.FALSE);
                    }
                }).flatMap(handled -> Observable.empty());
            }
        }).compose(NetworkTransformers.logErrors("subscribeIM")).subscribe();
    }

    public static void postSensitiveEvent(CallLog log) {
        EventBus.INSTANCE.post(new SensitiveCallLogEvent(log.getPeerUid(), log.getLogId(), log.getImdnId()));
    }

    public static CallLog applyPhotoUpload(OssResponse response, CallLog log) {
        log.getFileUrl().setEncryptedUrl(response.getUri());
        log.getFileUrl().setFileExpiryDate(getFileExpiryTime());
        log.setContent(ROFileUrlUtilsKt.toJson(log.getFileUrl()));
        return log;
    }

    public static void fillMovieInfo(ROFileUrl fileUrl) {
        Uri fileUri;
        // Reads from the local URI when one is set, otherwise from the proxy cache file for the
        // playable URL.
        if (!TextUtils.isEmpty(fileUrl.getLocalUriString())) {
            fileUri = Uri.parse(fileUrl.getLocalUriString());
        } else {
            fileUri = Uri.fromFile(JTProxyCacheManager.INSTANCE.getCacheFile(ROFileUrlUtilsKt.pickPlayableUrl(fileUrl)));
        }
        // Missing dimensions are taken from the bitmap that loadThumbnailBitmap returns.
        if (fileUrl.getWidth() <= 0 || fileUrl.getHeight() <= 0) {
            Bitmap thumb = MediaUtils.loadThumbnailBitmap(fileUri, 160, 160);
            fileUrl.setWidth(thumb.getWidth());
            fileUrl.setHeight(thumb.getHeight());
        }
        // Metadata duration is in milliseconds and is stored in seconds. A missing or unparsable
        // value leaves the duration at 0, and the retriever is released either way.
        if (fileUrl.getDuration() <= 0L) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(JTApp.context, fileUri);
                fileUrl.setDuration(DurationFormatter.millisToSeconds(
                        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            } catch (Exception e) {
            } finally {
                if (retriever != null) {
                    DeviceInfoKt.releaseRetriever(retriever);
                }
            }
        }
        if (fileUrl.getDuration() > 0L) {
            // movieTime is formatted from milliseconds, so the stored seconds are multiplied back
            // by 1000.
            fileUrl.setMovieTime(DurationFormatter.formatDuration(JTApp.context, fileUrl.getDuration() * 1000L));
        }
        if (TextUtils.isEmpty(fileUrl.getPreviewFilePath())) {
            fileUrl.setPreviewFilePath(getMoviePreviewFile(fileUri.toString()).getAbsolutePath());
        }
        // The thumbnail fits within 160x160 without upscaling. 1280x720 gives scale min(0.125,
        // 0.222) = 0.125 and 160x90; 100x80 keeps scale 1.
        if ((fileUrl.getThumbnailWidth() <= 0 || fileUrl.getThumbnailHeight() <= 0) && fileUrl.getWidth() > 0
                && fileUrl.getHeight() > 0) {
            float thumbnailScale = Math.min(160.0F / fileUrl.getWidth(), 160.0F / fileUrl.getHeight());
            if (thumbnailScale > 1.0F) {
                thumbnailScale = 1.0F;
            }
            fileUrl.setThumbnailWidth((int) (fileUrl.getWidth() * thumbnailScale / 1.0F));
            fileUrl.setThumbnailHeight((int) (fileUrl.getHeight() * thumbnailScale / 1.0F));
        }
    }

    public static ObservableSource dropLog(CallLog log) {
        return Observable.empty();
    }

    /**
     * The holder's first element is the cached path passed as the upload source; the second is the
     * log.
     */
    public static ObservableSource uploadPhoto(TripleHolder holder) {
        return Observable.zip(OssUploader.INSTANCE.upload("im", ((CallLog) holder.getSecond()).getFileUrl(),
                (String) holder.getFirst(), "jpg", ((CallLog) holder.getSecond()).getPeerUid()).takeLast(1),
                Observable.just((CallLog) holder.getSecond()),
                (response, item) -> applyPhotoUpload(response, item));
    }

    public static void fillImageInfo(ROFileUrl fileUrl) throws IOException {
        // Dimensions are read from the local file only when they are missing.
        if ((fileUrl.getWidth() <= 0 || fileUrl.getHeight() <= 0) && !TextUtils.isEmpty(fileUrl.getLocalUriString())) {
            int[] widthHeight = BitmapUtil.getOrientedImageSize(Uri.parse(fileUrl.getLocalUriString()).getPath());
            fileUrl.setWidth(widthHeight[0]);
            fileUrl.setHeight(widthHeight[1]);
        }
        // Same 160x160 fit as for movies: 4000x3000 gives scale 0.04 and 160x120.
        if (fileUrl.getThumbnailWidth() <= 0 || fileUrl.getThumbnailHeight() <= 0) {
            float thumbnailScale = Math.min(160.0F / fileUrl.getWidth(), 160.0F / fileUrl.getHeight());
            if (thumbnailScale > 1.0F) {
                thumbnailScale = 1.0F;
            }
            fileUrl.setThumbnailWidth((int) (fileUrl.getWidth() * thumbnailScale / 1.0F));
            fileUrl.setThumbnailHeight((int) (fileUrl.getHeight() * thumbnailScale / 1.0F));
        }
        if (!TextUtils.isEmpty(fileUrl.getLocalUriString())) {
            String localPath = FileUtils.resolveFilePath(fileUrl.getLocalUriString());
            if (!TextUtils.isEmpty(localPath)) {
                File originFile = new File(localPath);
                Uri originFileUri = Uri.fromFile(originFile);
                File scaleFile = new File(MediaUtils.getCompressedPhotoPath(originFile));
                // An existing non-empty compressed file is reused. GIFs are copied byte for byte
                // instead of going through compressFileToFile.
                if (scaleFile.length() == 0L) {
                    if (FileUtils.isGifPath(localPath)) {
                        FileUtils.copyUriToFile(originFileUri, scaleFile);
                    } else {
                        BitmapUtil.compressFileToFile(originFile, scaleFile);
                    }
                }
                // From here localUriString points at the compressed copy, and that copy is what
                // gets uploaded.
                fileUrl.setLocalUriString(Uri.fromFile(scaleFile).toString());
            }
        }
    }

    public static void logSendWait(CallLog log, Disposable disposable) {
        LogUtil.debug("MtcUserManager", "sendImplWait:" + log.getPeerUid() + ", " + log.getImdnId());
    }

    /**
     * Besides updating the row, this also saves it into its conversation.
     */
    public static ObservableSource updatePhotoLog(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = ImCallLogDbUtils.updateMessage(realm, log);
            if (stored != null) {
                ConversationManager.INSTANCE.saveCallLog(realm, stored);
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    public static Observable updateFriend(ServerFriend friend) {
        // The local save comes before the network requirement and the server update.
        return Observable.just(friend).doOnNext(item -> item.prepareSync())
                .map(item -> saveFriendLocally(item)).compose(NetworkTransformers.observeOnMain())
                .compose(NetworkTransformers.requireNetwork())
                .flatMap(item -> BuddyRelationRx.updateFriend(item))
                .zipWith(Observable.just(friend), (result, saved) -> refreshFriendAfterUpdate(result, saved))
                .doOnNext(item -> ServerFriend.onServerResult(item)).map(item -> updateSucceeded(item));
    }

    public static ObservableSource handleHistorySync(CallLog log, TripleHolder holder) {
        CallLog original = (CallLog) holder.getSecond();
        // FALSE from the sync keeps the original log for sending. TRUE posts a
        // SensitiveCallLogEvent, sends the log to the parent (sendCallLogToParent), and passes it to dropLog
        // instead of on to the send.
        if (!(Boolean) holder.getFirst()) {
            return Observable.just(original);
        }
        return Observable.just(original).doOnNext(item -> postSensitiveEvent(item))
                .doOnNext(item -> CallLogParentalControl.INSTANCE.sendCallLogToParent(item))
                .flatMap(item -> dropLog(item)).doOnSubscribe(disposable -> logSendWait(log, (Disposable) disposable));
    }

    public static ObservableSource updatePhotoLogOnMain(CallLog log) {
        return Observable.just(log).flatMap(item -> updatePhotoLog(item)).compose(NetworkTransformers.observeOnMain());
    }

    public static Observable syncFriend(ServerFriend friend) {
        // An update rejected with reason 2007 turns into an add, and FALSE is the fallback.
        return updateFriend(friend).onErrorResumeNext(error -> addFriendIfMissing(friend, (Throwable) error)).onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * Every participant, self included, is listed in the candidate list, but only non-self
     * participants get an invite. All invites share one payload string and one content text naming
     * the inviter.
     */
    public static CallLog[] buildConfInviteLogs(ConfInfo confInfo) throws JSONException {
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("ignore", Boolean.TRUE.toString());
        jsonInfo.put("GroupName", confInfo.getGroupName());
        jsonInfo.put("GroupUid", confInfo.getGroupUid());
        jsonInfo.put("MtcConfNumberKey", confInfo.getConfNumber());
        jsonInfo.put("confVideo", confInfo.isVideo() ? "1" : "0");
        JSONArray cands = new JSONArray();
        for (ConfParticipant candidate : confInfo.getParticipants()) {
            JSONObject cand = new JSONObject();
            cand.put("MtcConfInfoUserIdKey", candidate.getPerson().getUid());
            cand.put("MtcConfDisplayNameKey", candidate.getPerson().getDisplayName());
            cands.put(cand);
        }
        jsonInfo.put("MtcConfCandListKey", cands);
        String contentJson = jsonInfo.toString();
        String content = JTApp.context.getString(
                confInfo.isVideo() ? StringIds.CONF_INVITE_VIDEO_TEXT : StringIds.CONF_INVITE_TEXT,
                confInfo.getSelfParticipant().getPerson().getDisplayName());
        List<CallLog> logs = new ArrayList<>();
        for (ConfParticipant candidate : confInfo.getParticipants()) {
            if (candidate.isSelf()) {
                continue;
            }
            CallLog log = CallLog.create(candidate.getPerson(), "ConfInvite", content);
            log.setConfId(confInfo.getConfId());
            log.setPayload(contentJson);
            logs.add(log);
        }
        return logs.toArray(new CallLog[0]);
    }

    public static void markUploadAlmostDone(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 99);
    }

    public static ObservableSource sendInviteLog(CallLog log) {
        return ImMessageSender.sendAndReportDefault(log).onErrorResumeWith(Observable.empty());
    }

    public static void finishPhotoProgress(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 100);
    }

    /**
     * The candidate list holds the conference participants followed by the given ones. Only the
     * given participants get invites, and there is no self check.
     */
    public static CallLog[] buildConfInviteLogsFor(TripleHolder holder) throws JSONException {
        ConfInfo confInfo = (ConfInfo) holder.getFirst();
        List participants = (List) holder.getSecond();
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("ignore", Boolean.TRUE.toString());
        jsonInfo.put("GroupName", confInfo.getGroupName());
        jsonInfo.put("GroupUid", confInfo.getGroupUid());
        jsonInfo.put("MtcConfNumberKey", confInfo.getConfNumber());
        jsonInfo.put("confVideo", confInfo.isVideo() ? "1" : "0");
        JSONArray cands = new JSONArray();
        for (ConfParticipant candidate : confInfo.getParticipants()) {
            JSONObject cand = new JSONObject();
            cand.put("MtcConfInfoUserIdKey", candidate.getPerson().getUid());
            cand.put("MtcConfDisplayNameKey", candidate.getPerson().getDisplayName());
            cands.put(cand);
        }
        for (ConfParticipant candidate : (List<ConfParticipant>) participants) {
            JSONObject cand = new JSONObject();
            cand.put("MtcConfInfoUserIdKey", candidate.getPerson().getUid());
            cand.put("MtcConfDisplayNameKey", candidate.getPerson().getDisplayName());
            cands.put(cand);
        }
        jsonInfo.put("MtcConfCandListKey", cands);
        String contentJson = jsonInfo.toString();
        String content = JTApp.context.getString(
                confInfo.isVideo() ? StringIds.CONF_INVITE_VIDEO_TEXT : StringIds.CONF_INVITE_TEXT,
                confInfo.getSelfParticipant().getPerson().getDisplayName());
        List<CallLog> logs = new ArrayList<>();
        for (ConfParticipant candidate : (List<ConfParticipant>) participants) {
            CallLog log = CallLog.create(candidate.getPerson(), "ConfInvite", content);
            log.setConfId(confInfo.getConfId());
            log.setPayload(contentJson);
            logs.add(log);
        }
        return logs.toArray(new CallLog[0]);
    }

    public static void resetDoodleProgress(CallLog log) {
        if ("Doodle".equals(log.getType())) {
            ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 0);
        }
    }

    public static ObservableSource sendExtraInviteLog(CallLog log) {
        return ImMessageSender.sendAndReportDefault(log).onErrorResumeWith(Observable.empty());
    }

    /**
     * Writes to the payload because uploadDoodle reads the doodle fileUrl from there.
     */
    public static CallLog applyDoodleUpload(OssResponse response, CallLog log) {
        log.getFileUrl().setEncryptedUrl(response.getUri());
        log.getFileUrl().setFileExpiryDate(getFileExpiryTime());
        log.setPayload(ROFileUrlUtilsKt.toJson(log.getFileUrl()));
        return log;
    }

    public static void sendVoiceDefault(CallLog log) {
        sendVoiceImpl(log, "im");
    }

    public static void markDoodleUploaded(CallLog log) {
        ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 50);
    }

    /**
     * No failure notice for the chat currently open, for system ids, or for React, Recall and
     * GroupNameChanged logs.
     */
    public static boolean shouldNotifyFailure(CallLog log) {
        return !TextUtils.equals(ChatSupportFragment.Companion.getCurrentUid(), log.getPeerUid())
                && !MtcUserUtils.isSystemId(log.getPeerUid()) && !"React".equals(log.getType())
                && !"Recall".equals(log.getType()) && !"GroupNameChanged".equals(log.getType());
    }

    public static ObservableSource updateDoodleLog(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = ImCallLogDbUtils.updateMessage(realm, log);
            if (stored != null) {
                ConversationManager.INSTANCE.saveCallLog(realm, stored);
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    public static void markSent(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            ImCallLogDbUtils.markSent(realm, log);
        }
    }

    public static ObservableSource updateDoodleLogOnMain(CallLog log) {
        return Observable.just(log).flatMap(item -> updateDoodleLog(item)).compose(NetworkTransformers.observeOnMain());
    }

    public static void showStateTip(CallLog log) {
        CallLogUtilsKt.sendInfo(Person.fromCallLog(log), "StateTips");
    }

    /**
     * Doodle data lives in the payload, not the content. Upload happens only when url2 is empty
     * and either no encrypted URL exists or an md5 is present; otherwise the log is sent as is.
     */
    public static ObservableSource uploadDoodle(CallLog log) {
        if ("Doodle".equals(log.getType())) {
            ROFileUrl fileUrl = JsonParser.parse(log.getPayload(), ROFileUrl.class);
            Objects.requireNonNull(fileUrl);
            log.setFileUrl(fileUrl);
            if (TextUtils.isEmpty(fileUrl.getUrl2())
                    && (TextUtils.isEmpty(fileUrl.getEncryptedUrl()) || !TextUtils.isEmpty(fileUrl.getMd5()))) {
                return OssUploader.INSTANCE.upload("im", fileUrl, null, "json", log.getPeerUid()).takeLast(1)
                        .zipWith(Observable.just(log), (response, item) -> applyDoodleUpload(response, item))
                        .doOnNext(item -> markDoodleUploaded(item)).flatMap(item -> updateDoodleLogOnMain(item));
            }
        }
        return Observable.just(log);
    }

    public static void notifyProfileTip(CallLog log) {
        // Shown at most once: only for the open chat with a reserved underscore id, never for
        // React or Recall. The shown flag is set before the tip is posted to the main handler.
        if (TextUtils.equals(log.getPeerUid(), ChatSupportFragment.Companion.getCurrentUid())
                && !JTProfileManager.getInstance().isImStateTipsShowed()
                && MtcUserUtils.isReservedUnderscoreId(log.getPeerUid())
                && !"React".equals(log.getType()) && !"Recall".equals(log.getType())) {
            JTProfileManager.getInstance().markImStateTipsShown();
            MtcDelegate.mainHandler.post(() -> showStateTip(log));
        }
    }

    public static void finishDoodleProgress(CallLog log) {
        if ("Doodle".equals(log.getType())) {
            ImdnProgressMessage.INSTANCE.create(log.getImdnId(), 100);
        }
    }

    public static void markRecall(CallLog log) {
        log.setType("Recall");
    }

    public static void sendVoiceVia(String channel, CallLog log) {
        sendVoiceImpl(log, channel);
    }

    public static void recallInDb(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            // requireNonNull throws when nothing was removed, and that ends the recall in
            // prepareRecall's error log.
            Objects.requireNonNull(ImCallLogDbUtils.removeMessage(realm, log));
        }
    }

    public static CallLog applyVoiceUpload(CallLog log, OssResponse response) {
        log.getFileUrl().setEncryptedUrl(response.getUri());
        log.getFileUrl().setFileExpiryDate(getFileExpiryTime());
        log.setContent(ROFileUrlUtilsKt.toJson(log.getFileUrl()));
        return log;
    }

    public static void prepareResendInDb(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = ImCallLogDbUtils.prepareResend(realm, log);
            Objects.requireNonNull(stored);
            // React logs are prepared for resend but not written to the conversation.
            if ("React".equals(stored.getType())) {
                return;
            }
            ConversationManager.INSTANCE.saveCallLog(realm, stored);
        }
    }

    public static ObservableSource updateVoiceLog(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = ImCallLogDbUtils.updateMessage(realm, log);
            if (stored != null) {
                ConversationManager.INSTANCE.saveCallLog(realm, stored);
                return Observable.just(log);
            }
        }
        return Observable.empty();
    }

    // Group logs are stored with refreshed display names; the in-memory log keeps its original texts.
    public static void syncLogWithDb(CallLog log) {
        // The finally block restores the original payload and content even when the database write
        // throws.
        boolean changed = false;
        String payload = null;
        String content = null;
        try {
            try (Realm realm = RealmHelper.getRealm()) {
                // Only reserved dash id peers get the display-name refresh. Content is regenerated
                // from the refreshed payload only when the payload changed.
                if (MtcUserUtils.isReservedDashId(log.getPeerUid())) {
                    content = log.getContent();
                    payload = log.getPayload();
                    String updated = IncomingMessageHandler.refreshDisplayNames(realm, log.getType(), log.getPeerUid(),
                            log.getPayload());
                    if (!TextUtils.equals(updated, payload)) {
                        log.setPayload(updated);
                        log.setContent(IncomingMessageHandler.getGroupNotificationText(JTApp.context, log.getType(),
                                log.getSenderName(), log.getSenderUid(), log.getPayload()));
                        changed = true;
                    }
                }
                CallLog added = ImCallLogDbUtils.addMessage(realm, log);
                // React logs are stored but not added to the conversation.
                if (added != null && !"React".equals(added.getType())) {
                    ConversationManager.INSTANCE.saveCallLog(realm, added);
                }
            }
        } finally {
            if (changed) {
                log.setPayload(payload);
                log.setContent(content);
            }
        }
    }

    public static ObservableSource updateVoiceLogOnMain(CallLog log) {
        return Observable.just(log).flatMap(item -> updateVoiceLog(item)).compose(NetworkTransformers.observeOnMain());
    }

    public static void checkFriendAllowed(String uid) {
        // Only reserved underscore ids may be looked up; anything else fails with error -118.
        if (!MtcUserUtils.isReservedUnderscoreId(uid)) {
            throw Exceptions.propagate(new ErrorCodeException(-118));
        }
    }

    public static ObservableSource uploadVoice(CallLog log) {
        // A missing fileUrl is parsed from the content. The upload result and the log are
        // combined, then the stored log is updated.
        if (log.getFileUrl() == null) {
            log.setFileUrl(JsonParser.parse(log.getContent(), ROFileUrl.class));
        }
        return Observable.zip(Observable.just(log),
                OssUploader.INSTANCE.upload("im", log.getFileUrl(), null, "m4a", log.getPeerUid()).takeLast(1),
                (item, response) -> applyVoiceUpload(item, response))
                .flatMap(item -> updateVoiceLogOnMain(item));
    }

    /**
     * Resolves one PendingRequest, from the cache when it is fresh and from the server otherwise,
     * then emits to its subscriber and hands off to the next queued request.
     */
    public static class SendWorker implements Runnable {
        public final PendingRequest request;

        public SendWorker(PendingRequest request) {
            this.request = request;
        }

        public static UserInfo toUserInfo(UserPropQueryInfo queryInfo) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(queryInfo.getRid());
            UserPropQueryInfo.MtcBuddyPropertyKeyBean key = queryInfo.getMtcBuddyPropertyKey();
            userInfo.setNickName(key.getNickName());
            String birthday = key.getBirthday();
            // An empty birthday or the placeholder "1900-01-01" leaves the birthday unset.
            if (!TextUtils.isEmpty(birthday) && !birthday.equals("1900-01-01")) {
                userInfo.setBirthday(DateFormats.parseDate(birthday, "yyyy-MM-dd", Locale.US));
            }
            userInfo.setGender(key.getGender());
            userInfo.setAvatarLarge(key.getAvatarLarge());
            userInfo.setVersion(key.getVersion());
            userInfo.setLoginCountry(key.getLoginCountry());
            userInfo.setCyvaBexId(key.getCyvaBexId());
            userInfo.setSuspect(key.getSuspect());
            userInfo.setBanEndTime(key.getBanEndTime() * 1000L);
            userInfo.setPackageName(key.getPackageName());
            userInfo.setOutPhone(key.getOutPhone());
            userInfo.setParentPhone(key.getParentPhone());
            userInfo.setFamilyDue(key.getFamilyDue());
            userInfo.setPremiumDue(key.getPremiumDue());
            userInfo.setKidsPremiumDue(key.getKidsPremiumDue());
            userInfo.setSessionsStatus(key.getSessionsStatus());
            userInfo.setRequireOrgInvite(key.getRequireOrgInvite());
            return userInfo;
        }

        private ObservableSource recoverFromDeleted(Throwable throwable) {
            String message = throwable.getMessage();
            // A deleted account still resolves, to a UserInfo holding only the uid; other errors
            // pass through.
            if (!TextUtils.isEmpty(message) && message.contains("account-deleted-error")) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(PendingRequest.getKey(request));
                return Observable.just(userInfo);
            }
            return Observable.error(throwable);
        }

        // Writes changed properties into the stored friend; returns the friend only when it still needs a server sync.
        public static ObservableSource saveUserInfo(UserInfo userInfo) {
            String uid = userInfo.getUid();
            String nickName = userInfo.getNickName();
            long birthday = userInfo.getBirthday();
            String gender = userInfo.getGender();
            String avatarUrl = userInfo.getAvatarLarge();
            String version = userInfo.getVersion();
            String loginCountry = userInfo.getLoginCountry();
            String cyvabexId = userInfo.getCyvaBexId();
            String suspect = userInfo.getSuspect();
            long banEndTime = userInfo.getBanEndTime();
            String packageName = userInfo.getPackageName();
            String outPhone = userInfo.getOutPhone();
            String parentPhone = userInfo.getParentPhone();
            long familyDue = userInfo.getFamilyDue();
            long premiumDue = userInfo.getPremiumDue();
            long kidsPremiumDue = userInfo.getKidsPremiumDue();
            int requireOrgInvite = userInfo.getRequireOrgInvite();
            long lastOnlineTime = 0L;
            int onlineState;
            try {
                // "<UnifiedSession>" defaults to 2 when absent. 0 gives state 3 with the last
                // online time set to server time. Values above 2 are seconds, e.g. 1000000 becomes
                // 1000000000 ms, with state 2. 1 and 2 go through toOnlineState. Missing or
                // invalid JSON gives state 1 with no last online time.
                long sessionStatus = new JSONObject(userInfo.getSessionsStatus()).optLong("<UnifiedSession>", 2L);
                if (sessionStatus != 0L) {
                    if (sessionStatus > 2L) {
                        lastOnlineTime = sessionStatus * 1000L;
                        onlineState = 2;
                    } else {
                        onlineState = UserInfo.toOnlineState((int) sessionStatus);
                    }
                } else {
                    onlineState = 3;
                    // A failing server time lookup leaves the last online time at 0.
                    try {
                        lastOnlineTime = TimestampSync.INSTANCE.getServerTime();
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable e) {
                onlineState = 1;
            }
            ServerFriend serverFriend;
            try (Realm realm = RealmHelper.getRealm()) {
                RealmQuery query = realm.where(ServerFriend.class).equalTo("uid", uid).beginGroup().notEqualTo("avatarUrl", avatarUrl).or()
                        .notEqualTo("version", version).or().notEqualTo("loginCountry", loginCountry).or().notEqualTo("nickName", nickName).or()
                        .notEqualTo("birthday", birthday).or().notEqualTo("gender", gender).or();
                String cyvabexIdValue;
                // A null cyvabexId is compared as "", case-insensitively.
                if (cyvabexId != null) {
                    cyvabexIdValue = cyvabexId;
                } else {
                    cyvabexIdValue = "";
                }
                ServerFriend changedFriend = (ServerFriend) query.notEqualTo("cyvabexId", cyvabexIdValue, Case.INSENSITIVE).or()
                        .notEqualTo("suspect", suspect).or().notEqualTo("banEndTime", banEndTime).or().notEqualTo("packageName", packageName).or()
                        .notEqualTo("outPhone", outPhone).or().notEqualTo("parentPhone", parentPhone).or().notEqualTo("familyDue", familyDue)
                        .or().notEqualTo("premiumDue", premiumDue).or().notEqualTo("kidsPremiumDue", kidsPremiumDue).or()
                        .notEqualTo("onlineState", onlineState).or().notEqualTo("lastOnlineTime", lastOnlineTime).or()
                        .notEqualTo("requireOrgInvite", requireOrgInvite).or().isEmpty("name").endGroup().findFirst();
                // null means no stored friend matched the query, so nothing is written and no sync
                // follows.
                if (changedFriend != null) {
                    serverFriend = realm.copyFromRealm(changedFriend);
                    // Computed before the name is filled in below.
                    boolean nameMissing = !TextUtils.isEmpty(nickName) && TextUtils.isEmpty(serverFriend.getName());
                    if (!TextUtils.isEmpty(nickName)) {
                        serverFriend.setNickName(nickName);
                        if (TextUtils.isEmpty(serverFriend.getName()) && serverFriend.isFriend()) {
                            serverFriend.setName(nickName);
                            serverFriend.setNamePinyin(StringUtil.toPinyinNoTone(nickName));
                        }
                    }
                    serverFriend.setAvatarUrl(avatarUrl);
                    serverFriend.setVersion(version);
                    serverFriend.setLoginCountry(loginCountry);
                    serverFriend.setCyvabexId(cyvabexId);
                    serverFriend.setPackageName(packageName);
                    serverFriend.setParentPhone(parentPhone);
                    serverFriend.setBirthday(birthday);
                    serverFriend.setGender(gender);
                    serverFriend.setSuspect(suspect);
                    serverFriend.setBanEndTime(banEndTime);
                    serverFriend.setOutPhone(outPhone);
                    serverFriend.setFamilyDue(familyDue);
                    serverFriend.setPremiumDue(premiumDue);
                    serverFriend.setKidsPremiumDue(kidsPremiumDue);
                    serverFriend.setRequireOrgInvite(requireOrgInvite);
                    serverFriend.setOnlineState(onlineState);
                    // The last online time only moves forward.
                    if (serverFriend.getLastOnlineTime() < lastOnlineTime) {
                        serverFriend.setLastOnlineTime(lastOnlineTime);
                    }
                    // When a friend had no name and one was just taken from the nickname, the
                    // local write is skipped and the friend is returned so syncFriend can push and
                    // save it. Otherwise it is written here and null is returned.
                    if (!nameMissing || !serverFriend.isFriend()) {
                        realm.beginTransaction();
                        try {
                            CallLogManager.onFriendUpdated(realm, realm.copyToRealmOrUpdate(serverFriend));
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                        serverFriend = null;
                    }
                } else {
                    serverFriend = null;
                }
            }
            return Observable.just(new Pair(userInfo, serverFriend));
        }

        public static ObservableSource syncIfFriend(ServerFriend serverFriend) {
            if (serverFriend.isFriend()) {
                return MessageSender.syncFriend(serverFriend);
            }
            return Observable.just(Boolean.FALSE);
        }

        public static UserInfo keepUserInfo(UserInfo userInfo, Boolean synced) {
            return userInfo;
        }

        public static ObservableSource syncChangedFriend(Pair pair) {
            // Syncs only when saveUserInfo returned a friend; the UserInfo is emitted either way.
            if (pair.getSecond() != null) {
                return Observable.zip(Observable.just((UserInfo) pair.getFirst()),
                        Observable.just((ServerFriend) pair.getSecond()).flatMap(item -> syncIfFriend(item)),
                        (userInfo, synced) -> keepUserInfo(userInfo, (Boolean) synced));
            }
            return Observable.just((UserInfo) pair.getFirst());
        }

        /**
         * Throws an ErrorCodeException when no friend is stored, which sends run() on to the
         * server fetch.
         */
        public static UserInfo readCachedUserInfo(String uid) {
            UserInfo userInfo = MessageSender.loadCachedUserInfo(uid);
            if (userInfo == null) {
                throw Exceptions.propagate(new ErrorCodeException());
            }
            return userInfo;
        }

        /**
         * Outside the throttle interval this throws, which sends run() on to the server fetch.
         */
        private ObservableSource loadFromCache(Boolean withinInterval) {
            if (!withinInterval) {
                throw Exceptions.propagate(new ErrorCodeException());
            }
            return Observable.just(PendingRequest.getKey(request)).map(item -> readCachedUserInfo(item))
                    .compose(NetworkTransformers.observeOnMain());
        }

        public static ObservableSource saveAndSync(UserInfo userInfo) {
            return Observable.just(userInfo).flatMap(item -> saveUserInfo(item)).compose(NetworkTransformers.observeOnMain())
                    .flatMap(item -> syncChangedFriend((Pair) item));
        }

        /**
         * Recorded only after saving, so a failed fetch does not start a new interval.
         */
        public static void recordFetch(UserInfo userInfo) {
            ActionThrottle.recordTime(userInfo.getUid());
        }

        /**
         * Requires network. A deleted account resolves through recoverFromDeleted before anything
         * is saved.
         */
        private ObservableSource fetchFromServer(Throwable throwable) {
            return Observable.just(Boolean.TRUE).compose(NetworkTransformers.requireNetwork())
                    .flatMap(item -> queryProperties(item))
                    .map(item -> parseQueryInfo((String) item))
                    .map(item -> toUserInfo((UserPropQueryInfo) item))
                    .onErrorResumeNext(error -> recoverFromDeleted((Throwable) error)).flatMap(item -> saveAndSync((UserInfo) item))
                    .doOnNext(item -> recordFetch((UserInfo) item));
        }

        private void emitResult(UserInfo userInfo) {
            PendingRequest.getSubscriber(request).onNext(userInfo);
            PendingRequest.getSubscriber(request).onComplete();
        }

        private void emitError(Throwable error) {
            if (!PendingRequest.getSubscriber(request).isDisposed()) {
                PendingRequest.getSubscriber(request).onError(error);
            }
            // Error -110 also fails every queued request and empties the queue; other errors
            // affect only this request.
            if (error instanceof ErrorCodeException && ((ErrorCodeException) error).getReason() == -110) {
                for (PendingRequest pendingRequest : MessageSender.getPendingQueue()) {
                    if (!PendingRequest.getSubscriber(pendingRequest).isDisposed()) {
                        PendingRequest.getSubscriber(pendingRequest).onError(error);
                    }
                }
                MessageSender.getPendingQueue().clear();
            }
        }

        private void finish() {
            // Only the current worker may clear the slot and start the next request.
            if (MessageSender.getCurrentWorker() == this) {
                MessageSender.setCurrentWorker(null);
                MessageSender.drainQueue();
            }
        }

        private ObservableSource queryProperties(Boolean ignored) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("Basic.NickName");
            jsonArray.put("Basic.Birthday");
            jsonArray.put("Basic.Gender");
            jsonArray.put("hdAvatarUrl");
            jsonArray.put("Public.Version");
            jsonArray.put("loginCountry");
            jsonArray.put("cyvabexId");
            jsonArray.put("suspect");
            jsonArray.put("SysSetting.BanEndTime");
            jsonArray.put("app");
            jsonArray.put("phone");
            jsonArray.put("parentPhone");
            jsonArray.put("familyDue");
            jsonArray.put("premiumDue");
            jsonArray.put("kidsVipDue");
            jsonArray.put("SessionsStatus");
            jsonArray.put("requireOrgInvite");
            return BuddyRelationRx.queryProperties(PendingRequest.getKey(request), jsonArray.toString());
        }

        public static UserPropQueryInfo parseQueryInfo(String json) {
            return JsonParser.parse(json, UserPropQueryInfo.class);
        }

        // Uses the stored profile when it was fetched recently, otherwise asks the server.
        @Override
        public void run() {
            // finish is chained last to hand off to the next queued request.
            Observable.just(ActionThrottle.isWithinInterval(PendingRequest.getKey(request)))
                    .flatMap(item -> loadFromCache(item))
                    .onErrorResumeNext(error -> fetchFromServer((Throwable) error))
                    .doOnNext(item -> emitResult((UserInfo) item))
                    .doOnError(error -> emitError((Throwable) error)).onErrorResumeWith(Observable.empty()).doFinally(() -> finish()).subscribe();
        }
    }

    /**
     * One user-info lookup: the uid key and the emitter that receives its result.
     */
    public static class PendingRequest {
        public final String key;
        public final ObservableEmitter subscriber;

        public PendingRequest(String key, ObservableEmitter subscriber) {
            this.key = key;
            this.subscriber = subscriber;
        }

        public static ObservableEmitter getSubscriber(PendingRequest pendingRequest) {
            return pendingRequest.subscriber;
        }

        public static String getKey(PendingRequest pendingRequest) {
            return pendingRequest.key;
        }
    }
    /** The user's profile, from the stored friend while it is fresh, else from the server. */
    @SuppressWarnings("unchecked")
    public static Observable<UserInfo> getFriendAsync(String uid) {
        return (Observable<UserInfo>) loadFriend(uid);
    }

    /** The friend's id must be one that can be looked up; the friend is then synced with the server. */
    public static Observable<Boolean> checkFriendAndFetch(ServerFriend friend) {
        Observable synced = Observable.just(friend).doOnNext(item -> checkFriendAllowed(item.getUid()))
                .flatMap(item -> syncFriend(item));
        return synced;
    }

    /** Sends a message of the given type with no content to the person, as sendFriendRequest does. */
    public static void sendSystemMessage(Person person, String type) {
        ImMessageSender.sendAndReportDefault(CallLog.create(person, type, ""))
                .onErrorResumeWith(Observable.empty()).subscribe();
    }

    /** Adds a local notice of the given type to the person's conversation; nothing is sent. */
    public static void sendStrangerNotice(Person person, String type) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            insertInfoLog(person, type, realm);
            realm.commitTransaction();
        }
    }
    /**
     * Sends a new log by its type: text-like types (Doodle included) as text, Photo, Movie and
     * Voice with their uploads, every other type as info; the same split as resend.
     */
    public static void sendByType(CallLog log) {
        String type = log.getType();
        if ("Photo".equals(type)) {
            sendPhoto(log);
        } else if ("Movie".equals(type)) {
            sendVideo(log);
        } else if ("Voice".equals(type)) {
            sendVoice(log);
        } else if ("Text".equals(type) || "At".equals(type) || "AtSelf".equals(type) || "AtAll".equals(type)
                || "Doodle".equals(type) || "Gif".equals(type) || "Sticker".equals(type)
                || "ConfSchedule".equals(type) || "GroupShare".equals(type)) {
            sendText(log);
        } else {
            sendInfo(log);
        }
    }

    public static void send(CallLog log) {
        sendByType(log);
    }

    public static void sendMessage(CallLog log) {
        sendByType(log);
    }

    public static void sendOtherType(CallLog log) {
        sendByType(log);
    }

    public static void sendAndFinish(CallLog log) {
        sendByType(log);
    }

    public static void resendLog(CallLog log) {
        sendByType(log);
    }

    /** A failed message, sent again at start-up (see resend). */
    public static void resendMessage(CallLog log) {
        resend(log);
    }

    /** A failed reaction: resend sends it as info, the step for every type without its own. */
    public static void resendReaction(CallLog log) {
        resend(log);
    }

    /** Group notices (members added or removed) go out as info; the caller does not wait. */
    public static void sendAndForget(CallLog log) {
        sendInfo(log);
    }
}
