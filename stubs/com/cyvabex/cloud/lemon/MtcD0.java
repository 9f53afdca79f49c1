package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the communications SDK's doodle codec: sessions of actions, each action a set of
 * attributes (JSON) and a path of normalized positions with the interval in ms before each one.
 * Actions travel as text: {"attr": {...}, "pos": [[x, y, interval], ...]}. Handles are 0 when
 * nothing was made.
 */
public final class MtcD0 {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Action> ACTIONS = new HashMap<>();
    private static final Map<Long, List<Action>> SESSIONS = new HashMap<>();

    private MtcD0() {
    }

    private static final class Action {
        JSONObject attr = new JSONObject();
        final List<float[]> positions = new ArrayList<>();
        long lastTime;
    }

    private static synchronized Action action(long handle) {
        return ACTIONS.get(handle);
    }

    public static synchronized long Mtc_D0CreateSession() {
        long handle = HANDLES.incrementAndGet();
        SESSIONS.put(handle, new ArrayList<>());
        return handle;
    }

    public static synchronized int Mtc_D0DeleteSession(long session) {
        return SESSIONS.remove(session) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static synchronized long Mtc_D0CreateAction() {
        long handle = HANDLES.incrementAndGet();
        ACTIONS.put(handle, new Action());
        return handle;
    }

    public static synchronized int Mtc_D0DeleteAction(long handle) {
        return ACTIONS.remove(handle) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** Keeps an action in the session's history (local or received). */
    public static synchronized int Mtc_D0SessionAddAction(long session, boolean local, long handle) {
        List<Action> actions = SESSIONS.get(session);
        Action action = ACTIONS.get(handle);
        if (actions == null || action == null) {
            return MtcConstants.ZFAILED;
        }
        actions.add(action);
        return MtcConstants.ZOK;
    }

    public static int Mtc_D0SetActionAttr(long handle, String attr) {
        Action action = action(handle);
        if (action == null) {
            return MtcConstants.ZFAILED;
        }
        action.attr = MtcCloud.parse(attr);
        return MtcConstants.ZOK;
    }

    public static String Mtc_D0GetActionAttr(long handle) {
        Action action = action(handle);
        return action == null ? "{}" : action.attr.toString();
    }

    /** Adds a position; its interval is the time since the action's previous one. */
    public static int Mtc_D0AddActionPosition(long handle, float x, float y) {
        Action action = action(handle);
        if (action == null) {
            return MtcConstants.ZFAILED;
        }
        long now = System.currentTimeMillis();
        float interval = action.positions.isEmpty() ? 0 : now - action.lastTime;
        action.lastTime = now;
        action.positions.add(new float[]{x, y, interval});
        return MtcConstants.ZOK;
    }

    public static int Mtc_D0GetActionPositionCount(long handle) {
        Action action = action(handle);
        return action == null ? 0 : action.positions.size();
    }

    public static float Mtc_D0GetActionPositionX(long handle, int index) {
        return position(handle, index, 0);
    }

    public static float Mtc_D0GetActionPositionY(long handle, int index) {
        return position(handle, index, 1);
    }

    public static int Mtc_D0GetActionIntval(long handle, int index) {
        return (int) position(handle, index, 2);
    }

    private static float position(long handle, int index, int field) {
        Action action = action(handle);
        return action == null || index < 0 || index >= action.positions.size() ? 0 : action.positions.get(index)[field];
    }

    public static String Mtc_D0PrintAction(long handle) {
        Action action = action(handle);
        if (action == null) {
            return "";
        }
        JSONArray path = new JSONArray();
        try {
            for (float[] p : action.positions) {
                path.put(new JSONArray().put((double) p[0]).put((double) p[1]).put((int) p[2]));
            }
        } catch (JSONException ignored) {
        }
        return MtcCloud.json("attr", action.attr, "pos", path).toString();
    }

    /** An action from its text; 0 when the text is not one. */
    public static synchronized long Mtc_D0ParseAction(String text) {
        JSONObject json = MtcCloud.parse(text);
        if (!json.has("attr")) {
            return 0;
        }
        Action action = new Action();
        action.attr = json.optJSONObject("attr") == null ? new JSONObject() : json.optJSONObject("attr");
        JSONArray path = json.optJSONArray("pos");
        for (int i = 0; path != null && i < path.length(); i++) {
            JSONArray p = path.optJSONArray(i);
            if (p != null) {
                action.positions.add(new float[]{(float) p.optDouble(0), (float) p.optDouble(1), p.optInt(2)});
            }
        }
        long handle = HANDLES.incrementAndGet();
        ACTIONS.put(handle, action);
        return handle;
    }
}
