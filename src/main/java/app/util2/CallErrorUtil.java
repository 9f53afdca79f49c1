/*
 * Turns call failures into log events and user-facing text. logCallError picks an event name from
 * the error code and from which side ended the call. It formats the code, the last engine error,
 * the friend's uid and the server call id, then hands the line to LogUtil.logQuiet. It also logs a
 * separate event when a call has been in state 7 for more than three seconds. getCallErrorMessage
 * and getCallStatusText map codes and call states to string resources through the given Context.
 */
package app.util2;

import android.content.Context;
import android.os.SystemClock;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcUtil;

import java.util.Locale;

import res.R;

import app.system.MtcDelegate;

public abstract class CallErrorUtil {
    private static final long ALWAYS_CONNECTING_THRESHOLD = 3000L;
    private static final int RECONNECTING_COUNT_THRESHOLD = 2;

    public static void logCallError(JTCall call, int errorCode, String sender) {
        // A call id of -1 logs nothing at all, and that includes the connecting check below.
        if (call.getCallId() == -1) return;
        // Codes 1226 and 1217 always go to the call_error_update event, whatever the sender.
        if (errorCode != 1226 && errorCode != 1217) {
            if (errorCode == -3) {
                if ("peer".equals(sender)) {
                    LogUtil.logQuiet(String.format(Locale.US, "call_disconnected_peer:%d %s %s<%s>", errorCode, MtcUtil.Mtc_GetLastError(), call.getFriend().getUid(), call.getServerCallId()), "call_disconnected_peer");
                } else {
                    LogUtil.logQuiet(String.format(Locale.US, "call_disconnected_self:%d %s %s<%s>", errorCode, MtcUtil.Mtc_GetLastError(), call.getFriend().getUid(), call.getServerCallId()), "call_disconnected_self");
                }
            } else if (errorCode == -8 && "peer".equals(sender)) {
                LogUtil.logQuiet(String.format(Locale.US, "call_disconnected_peer_net_unavailable:%d %s %s<%s>", errorCode, MtcUtil.Mtc_GetLastError(), call.getFriend().getUid(), call.getServerCallId()), "call_disconnected_peer_net_unavailable");
            } else if (errorCode == -9 || errorCode == -8 || errorCode == -5 || errorCode == -2 || errorCode == -1 || errorCode == 1200 || errorCode == 1202 || errorCode == 1204 || errorCode == 1207 || errorCode == 1212 || errorCode == 1213 || errorCode == 1214 || errorCode == 1218 || errorCode >= 1220) {
                // Negative codes are logged only when the sender is "auto". This return also skips
                // the connecting check, so -2 from "peer" logs nothing.
                if (errorCode < 0 && !"auto".equals(sender)) {
                    return;
                }
                long duration = 0L;
                // Talking time is counted only in state 8, in whole seconds; a start of 10000 ms
                // with a current time of 75000 ms gives 65.
                if (call.getCallState() == 8) {
                    duration = (SystemClock.elapsedRealtime() - call.getStartTime()) / 1000L;
                }
                LogUtil.logQuiet(String.format(Locale.US, "call_error:%d %d %s %s<%s> poor_connection:%d talking_time:%d", errorCode, call.getCallId(), MtcUtil.Mtc_GetLastError(), call.getFriend().getUid(), call.getServerCallId(), call.getSequence(), duration), "call_error");
            }
        } else {
            LogUtil.logQuiet(String.format(Locale.US, "call_error_update:%d %s %s<%s>", errorCode, MtcUtil.Mtc_GetLastError(), call.getFriend().getUid(), call.getServerCallId()), "call_error_update");
        }

        if (call.getCallState() == 7) {
            // This duration stays in milliseconds, unlike the talking time above, so 4500 exceeds
            // the 3000 threshold and gets logged.
            int duration = (int) (SystemClock.elapsedRealtime() - call.getStartTime());
            if (duration > ALWAYS_CONNECTING_THRESHOLD) {
                String connectionDetails = JTProfileManager.getInstance().getUeCountryCode() + " " + MtcCallExt.Mtc_CallMediaState(call.getCallId());
                // The reconnecting field always carries the constant RECONNECTING_COUNT_THRESHOLD,
                // and the server call id is read from MtcCallExt, not from the call object.
                LogUtil.logQuiet(String.format(Locale.US, "call_always_connecting:%s %s<%s> %d reconnecting%d", connectionDetails, call.getFriend().getUid(), MtcCallExt.Mtc_CallGetServerCallId(call.getCallId()), duration, RECONNECTING_COUNT_THRESHOLD), "call_always_connecting");
            }
        }
    }

    public static String getCallErrorMessage(Context context, int mediaType, int errorCode) {
        // The first matching code wins. For -3, -207 and -206, no network connection replaces the
        // specific text with network_unavailable.
        if (errorCode == -210) {
            return context.getString(R.string.call_error_failed);
        }
        if (errorCode == -209) {
            return mediaType == 8 ? context.getString(R.string.call_error_failed_talking) : context.getString(R.string.call_error_failed);
        }
        if (errorCode == -3) {
            return MtcDelegate.isNetAvailable() ? context.getString(R.string.call_error_disconnected) : context.getString(R.string.network_unavailable);
        }
        if (errorCode == -207) {
            return MtcDelegate.isNetAvailable() ? context.getString(R.string.call_error_not_connected) : context.getString(R.string.network_unavailable);
        }
        if (errorCode == -205) {
            return context.getString(R.string.call_error_code_205);
        }
        if (errorCode == -206) {
            return MtcDelegate.isNetAvailable() ? context.getString(R.string.call_error_code_206) : context.getString(R.string.network_unavailable);
        }
        if (errorCode == -204) {
            // The detail string is passed as a format argument into the -204 message.
            return context.getString(R.string.call_error_code_204, context.getString(R.string.call_error_code_204_detail));
        }
        if (errorCode == -200 || errorCode == -201) {
            return context.getString(R.string.call_error_code_200);
        }
        if (errorCode == -202 || errorCode == -203) {
            return context.getString(R.string.call_error_failed);
        }
        if (errorCode == -199) {
            return context.getString(R.string.network_unavailable);
        }
        // Unlisted codes fall back on the media type: 8 gives the disconnected text, and anything
        // else gives the not-connected text.
        return mediaType == 8 ? context.getString(R.string.call_error_disconnected) : context.getString(R.string.call_error_not_connected);
    }

    public static String getCallStatusText(Context context, JTCall call, boolean alwaysShow) {
        // An ended call reports as ended whatever its state. alwaysShow picks the video or audio
        // variant over the plain text.
        if (call.isEnded()) {
            if (!alwaysShow) {
                return context.getString(R.string.call_ended);
            }
            return call.isVideoCall() ? context.getString(R.string.call_ended_video) : context.getString(R.string.call_ended_audio);
        }
        if (call.getCallState() == 2) {
            return context.getString(R.string.call_status_outgoing);
        }
        if (call.getCallState() == 3) {
            return context.getString(R.string.call_status_incoming);
        }
        if (call.getCallState() == 4) {
            return context.getString(R.string.call_status_accepted);
        }
        if (call.getCallState() == 6) {
            return context.getString(R.string.call_status_pending);
        }
        if (call.getCallState() == 7) {
            return context.getString(R.string.call_status_connecting);
        }
        if (call.getCallState() == 8) {
            return context.getString(R.string.call_status_talking);
        }
        // States with no text, such as 1 or 5, yield an empty string.
        return "";
    }
}
