/*
 * Classifies key/value pairs of call stream data into doodle, game, invitation and image sync, and
 * sends start and stop messages through MtcCall under two fixed keys. A start or stop key frames a
 * session, and the value names what is being synced. The checks are independent and can overlap:
 * an invitation key, or a start key whose value maps to a game id, passes both shouldSyncGame and
 * shouldSyncInvitation.
 */
package app.game;

import android.text.TextUtils;

import app.avatar.GameEvents;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.cyvabex.cloud.lemon.MtcCall;

public abstract class GameSyncKeys {

    private static final String START_KEY = "sync_start_key";
    private static final String STOP_KEY = "sync_stop_key";
    private static final String FLAPPY = "flappy_2015";
    private static final String STREAM_INVITATION = "game_invitation";
    private static final String STREAM_DOODLE_STATE_KEY = "doodle_state";
    private static final String STREAM_FLAPPY_KEY = "flappy_game_key";

    private static final String SYNC_DOODLE_VALUE = "sync_doodle";
    private static final String SYNC_IMAGE_VALUE = "sync_image_share";
    private static final String SYNC_GAME_VALUE = "sync_game";

    /**
     * An invitation key returns the value unchanged, and a start key maps it through
     * GameEvents.toGameId. Any other key, including the stop key or null, yields the flappy id, so
     * a stop message always resolves to "flappy_2015".
     */
    public static String resolveSyncValue(String key, String startValue) {
        String syncValue = "";
        if(TextUtils.equals(STREAM_INVITATION, key)) {
            syncValue = startValue;
        } else {
            if(isStartKey(key)) {
                syncValue = GameEvents.toGameId(startValue);
            } else {
                syncValue = FLAPPY;
            }
        }
        return syncValue;
    }

    /**
     * Doodle traffic is recognised by key alone for doodle types and the state key. The start and
     * stop keys qualify only when their value is "sync_doodle".
     */
    public static boolean shouldSyncDoodle(String key, String value) {
        if(DoodleManager.isDoodleType(key)) {
            return true;
        } else if(TextUtils.equals(STREAM_DOODLE_STATE_KEY, key)) {
            return true;
        } else if(isStartKey(key) &&
                TextUtils.equals(SYNC_DOODLE_VALUE, value)) {
            return true;
        } else if(isStopKey(key) &&
                TextUtils.equals(SYNC_DOODLE_VALUE, value)) {
            return true;
        }
        return false;
    }

    /**
     * A start key accepts any value that toGameId maps to a non-empty id, but a stop key matches
     * only the exact value "sync_game_flappy_2015".
     */
    public static boolean shouldSyncGame(String key, String value) {
        if(TextUtils.equals(STREAM_INVITATION, key)) {
            return true;
        } else if(isStartKey(key) &&
                !TextUtils.isEmpty(GameEvents.toGameId(value))) {
            return true;
        } else if(isStopKey(key) &&
                TextUtils.equals(SYNC_GAME_VALUE + "_" + FLAPPY, value)) {
            return true;
        } else if(TextUtils.equals(STREAM_FLAPPY_KEY, key)) {
            return true;
        }

        return false;
    }

    public static boolean shouldSyncInvitation(String key, String value) {
        return TextUtils.equals(STREAM_INVITATION, key)
                || (isStartKey(key) && !TextUtils.isEmpty(GameEvents.toGameId(value)));
    }

    public static boolean shouldSyncImage(String key, String value) {
        return (isStartKey(key) && SYNC_IMAGE_VALUE.equals(value))
                || (isStopKey(key) && SYNC_IMAGE_VALUE.equals(value));
    }

    public static void sendStartStream(int callId, String data) {
        // Start and stop messages differ only in the key. The caller's data goes through as the
        // value.
        MtcCall.Mtc_CallSendStreamData(callId, true, START_KEY, data);
    }

    public static void sendStopStream(int callId, String data) {
        MtcCall.Mtc_CallSendStreamData(callId, true, STOP_KEY, data);
    }

    public static boolean isStartKey(String key) {
        // Comparing from the constant side means a null key gives false rather than an exception.
        return START_KEY.equals(key);
    }

    public static boolean isStopKey(String key) {
        return STOP_KEY.equals(key);
    }
}
