package account;

import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.conference2.CallResult;
import app.conference2.ConfEngine;
import app.conference2.ConfService;
import app.conference2.ConferenceSummary;
import app.conference2.MemberEntry;
import app.conference2.MemberEntry2;
import app.errors.ErrorCodeException;
import app.group.ConfManager;
import app.util2.MtcUserUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * The conference requests as Observables. A request that the engine answers later is sent with
 * its operation number; its emitter waits here until ConfManager's callback for that number takes
 * it (takeEmitter) and completes it. A request the engine refuses (-1) fails at once.
 */
public final class ConfScheduleApi {

    private static final Map<Integer, ObservableEmitter> EMITTERS = new HashMap<>();

    private ConfScheduleApi() {
    }

    private interface Request {
        int send(ConfEngine engine);
    }

    private static ConfEngine engine() {
        return ConfManager.getInstance().getEngine();
    }

    /** Removes and returns the emitter waiting for this operation, or null when none waits. */
    public static ObservableEmitter takeEmitter(int operationId) {
        synchronized (EMITTERS) {
            return EMITTERS.remove(operationId);
        }
    }

    private static Observable request(Request request) {
        return Observable.create(emitter -> {
            synchronized (EMITTERS) {
                int operationId = request.send(engine());
                if (operationId == -1) {
                    emitter.onError(new ErrorCodeException(-1));
                } else {
                    EMITTERS.put(operationId, emitter);
                }
            }
        });
    }

    /**
     * Starts a conference with ConfManager's create params. Emits the new conference's session id,
     * which its ConfMediaEvents carry, or -1 when the engine refuses the start.
     */
    public static Observable<Integer> create(Map params) {
        return Observable.fromCallable(() -> {
            ConfEngine engine = engine();
            boolean video = "1".equals(params.get("partUploadVideo"));
            return engine.updateMap(null, video, params) ? engine.getSession().getType() : -1;
        });
    }

    /** Joins the conference with this number; the result arrives as onConferenceJoin. */
    public static Observable<Boolean> join(String number, Map params) {
        return Observable.fromCallable(() -> {
            if (!engine().putValue(number, "1".equals(params.get("partUploadVideo")), params)) {
                throw new ErrorCodeException(-1);
            }
            return Boolean.TRUE;
        });
    }

    /** The ongoing conferences of a user, or of a group for a group uid; emits ConfQuery items. */
    public static Observable queryGoingConf(String uid) {
        return request(engine -> engine.getCode(MtcUserUtils.isGroupUid(uid) ? "groupId:" + uid : uid));
    }

    /** The ongoing conference with this number; emits its ConfQuery. */
    public static Observable queryConfByNumber(String number) {
        return request(engine -> engine.getCode(number));
    }

    /** A meeting's state by its number; an ended meeting fails with its error code. */
    public static Observable queryMeetingStatus(String number) {
        return queryConfByNumber(number);
    }

    /** The chairman deletes these reserved conferences; emits TRUE. */
    public static Observable queryUsers(List<String> numbers) {
        return request(engine -> engine.countItems(numbers));
    }

    /** A member removes itself from a reserved conference; emits TRUE. */
    public static Observable fetchUser(String key) {
        return request(engine -> engine.getItemInfo(key));
    }

    /** The chairman cancels the reservation with this number; emits TRUE. */
    public static Observable syncUser(String number) {
        return request(engine -> cancelReserve(number));
    }

    private static int cancelReserve(String number) {
        MemberEntry2 op = new MemberEntry2();
        op.action = 1;
        op.uuid = number;
        CallResult result = ConfService.getInstance().reserve(op);
        return result.success ? result.requestId : -1;
    }

    /** Adds this user as a member of the reserved conference with this number; emits TRUE. */
    public static Observable checkConfNumber(String number) {
        ConferenceSummary.MemberEntry self = new ConferenceSummary.MemberEntry();
        self.userIdentity = JTProfileManager.getInstance().getUserId();
        self.memberName = JTProfileManager.getInstance().getDisplayName();
        return request(engine -> engine.setOption(number, self));
    }

    /** Reserves a scheduled conference; emits the reserved ConferenceSummary. */
    public static Observable createConference(ConferenceSummary summary) {
        return request(engine -> engine.sendCommand(summary));
    }

    /** Updates a reserved conference; emits TRUE. */
    public static Observable updateConference(ConferenceSummary summary) {
        return request(engine -> engine.submitRequest(summary));
    }

    /** Queries one reserved conference by its uuid or number; emits its ConferenceSummary. */
    public static Observable loadConferenceSummary(String key) {
        return request(engine -> engine.getErrorCode(key));
    }

    public static Observable getConferenceInfo(String uuid) {
        return loadConferenceSummary(uuid);
    }

    /** Imports the people as candidates of the current conference; emits TRUE. */
    public static Observable invite(ConfInfo confInfo, List people) {
        List<MemberEntry> candidates = new ArrayList<>();
        for (Object item : people) {
            Person person = (Person) item;
            if (TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            MemberEntry entry = new MemberEntry();
            entry.uri = person.getUid();
            entry.name = person.getName();
            candidates.add(entry);
        }
        return request(engine -> engine.findIndex(candidates, null));
    }

    public static Observable inviteMembers(ConfInfo confInfo, List people) {
        return invite(confInfo, people);
    }

    /**
     * The summary that createConference and updateConference send: uuid and id are null for a new
     * conference, the share box opens the chairman's video and the notify box lets members join
     * before the chairman. The creator is set by the caller once the server answers (create
     * only tells the two cases apart there).
     */
    public static ConferenceSummary buildConference(String uuid, String confId, String title, String password,
                                                    int capacity, long startTime, int durationMinutes, int mediaType,
                                                    boolean chairmanVideo, boolean joinBeforeChairman, boolean create) {
        ConferenceSummary summary = new ConferenceSummary();
        summary.confUuid = uuid;
        summary.confId = confId;
        summary.title = title;
        summary.password = password;
        summary.memberCount = capacity;
        summary.startTime = startTime;
        summary.keepDuration = durationMinutes;
        summary.mediaType = mediaType;
        summary.chairmanVideo = chairmanVideo;
        summary.joinBeforeChairman = joinBeforeChairman;
        return summary;
    }
}
