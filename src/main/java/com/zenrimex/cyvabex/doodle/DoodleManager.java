/*
 * Converts doodle actions between on-screen pixels and a normalized form, records them in a
 * SequenceRecorder history, and sends them over a call's stream channel while a call id is set.
 * Normalized coordinates run from -1 to 1 across the square canvasSize, and sizes are fractions of
 * canvasSize. A local stroke is built in a fixed order: createAction, then updateBrush, then any
 * number of addPosition calls, then commitAction. Incoming data goes through applyRemoteData or
 * parseActions, which turn JSON or native actions into SequenceStep lists and pass them to the
 * DoodleListener through dispatchActions. Stickers, text, shapes and clears are encoded and
 * recorded by the commit methods and by clearAll.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.analytics.events.EventTracker;
import app.call.ladder.DoodleDelegateData;
import app.call.ladder.SequenceRecorder;
import app.call.ladder.SequenceStep;
import app.system.AppUtils;

import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcD0;

import collections.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoodleManager {

    /**
     * Shared by every manager in the process; sequence numbers start at 0 and never repeat within
     * a run.
     */
    public static final AtomicInteger seqCounter = new AtomicInteger();
    /**
     * Set by updateBrush and used by the next commitAction as the stroke's sequence number.
     */
    public int seqNo;
    /**
     * The side length in pixels of the square canvas that all coordinate conversions use.
     */
    public final int canvasSize;
    /**
     * A native session handle; 0 means no session exists.
     */
    public long sessionHandle = 0;
    /**
     * The call that actions are streamed to; -1 means no call, and nothing is sent.
     */
    public int callId = -1;
    public DoodleListener listener;
    public final SequenceRecorder history = new SequenceRecorder();
    /**
     * The native action for the stroke in progress. createAction sets it, and commitAction deletes
     * the native object, so createAction must run again before the next stroke.
     */
    public long actionHandle;

    /**
     * The values -1 and -2 stand for the shorter and the longer screen side. On a 1080x1920
     * display, -1 gives 1080 and -2 gives 1920.
     */
    public DoodleManager(Context context, int canvasSize) {
        DisplayMetrics dm = AppUtils.getDisplayMetrics(context);
        if (canvasSize == -1) {
            canvasSize = Math.min(dm.widthPixels, dm.heightPixels);
        } else if (canvasSize == -2) {
            canvasSize = Math.max(dm.widthPixels, dm.heightPixels);
        }
        this.canvasSize = canvasSize;
    }

    public static int nextSeqNo() {
        return seqCounter.getAndIncrement();
    }

    /**
     * True only for the seven stream keys that parseActions understands.
     */
    public static boolean isDoodleType(String key) {
        return "doodle_sticker_v2".equals(key)
                || "doodle_text".equals(key)
                || "doodle_shape".equals(key)
                || "data_name_action".equals(key)
                || "data_name_clean".equals(key)
                || "doodle_undo".equals(key)
                || "doodle_redo".equals(key);
    }

    /**
     * Any exception is swallowed, so bad JSON or an unknown key gives an empty list. A brush
     * action adds its steps only after parsing succeeds, so it never adds a partial list.
     */
    public List parseActions(String key, String json) {
        List actions = new ArrayList();
        try {
            if ("data_name_action".equals(key)) {
                actions.addAll(parseBrushAction(json, ""));
            } else if ("data_name_clean".equals(key)) {
                actions.add(parseClean(json));
            } else if ("doodle_sticker_v2".equals(key)) {
                actions.add(parseSticker(json));
            } else if ("doodle_text".equals(key)) {
                actions.add(parseText(json));
            } else if ("doodle_shape".equals(key)) {
                actions.add(parseShape(json));
            } else if ("doodle_undo".equals(key)) {
                actions.add(parseUndo(json));
            } else if ("doodle_redo".equals(key)) {
                actions.add(parseRedo(json));
            }
        } catch (Exception ignored) {
        }
        return actions;
    }

    /**
     * Used for data received from the remote side. Undo and redo move the history cursor, and
     * other keys record the event and its steps. The parsed steps are then dispatched to the
     * listener, except when the history refuses an undo or redo.
     */
    public void applyRemoteData(String key, String json) {
        try {
            if ("doodle_sticker_v2".equals(key)
                    || "doodle_text".equals(key)
                    || "doodle_shape".equals(key)) {
                // 远程传过来的对象id取反
                JSONObject o = (JSONObject) new JSONTokener(json).nextValue();
                // For example, a remote id of 5 is stored and drawn as -5.
                if (o.has("id")) {
                    int id = o.optInt("id");
                    json = o.put("id", -id).toString();
                }
            }
        } catch (Exception ignore) {
        }
        List steps = parseActions(key, json);
        // Undo and redo use the depth of their single parsed step and stop without dispatching
        // when the history does not move.
        if ("doodle_undo".equals(key)) {
            if (!history.retreat("", ((SequenceStep) steps.get(0)).depth)) return;
        } else if ("doodle_redo".equals(key)) {
            if (!history.advanceSub("", ((SequenceStep) steps.get(0)).depth)) return;
        } else {
            // Other remote actions discard the redo branch first; the false argument differs from
            // the true used by local commits.
            history.truncateAfterCurrent(false);
            if (!steps.isEmpty()) {
                int seq = ((SequenceStep) steps.get(0)).depth;
                try {
                    // Remote events are recorded with an empty source token, whereas local commits
                    // use the current user id.
                    history.recordEvent(key, json, "", seq);
                } catch (Throwable ignore) {
                }
                history.addStepGroup(steps);
            }
        }
        dispatchActions(steps);
    }

    /**
     * Reads the sequence number from the native action's attribute JSON and returns a divider
     * step; -1 is used when the key is missing.
     */
    public final SequenceStep parseClean(String text) throws JSONException {
        long parsed = MtcD0.Mtc_D0ParseAction(text);
        // The parsed action is also added to the native session, with the false flag.
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, false, parsed);
        String attrsJson = MtcD0.Mtc_D0GetActionAttr(parsed);
        JSONObject attrObj = (JSONObject) new JSONTokener(attrsJson).nextValue();
        int seq = attrObj.optInt(MtcDoodleSeqNoKey, -1);
        // The native action is deleted here, after its attributes have been read.
        MtcD0.Mtc_D0DeleteAction(parsed);
        return SequenceStep.createDivider("", seq);
    }

    /**
     * Returns an optional brush step followed by one step per recorded point, all tagged with the
     * given source and the action's sequence number.
     */
    public final List parseBrushAction(String text, String source) throws JSONException {
        ArrayList result = new ArrayList();
        long parsed = MtcD0.Mtc_D0ParseAction(text);
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, false, parsed);
        String attrsJson = MtcD0.Mtc_D0GetActionAttr(parsed);
        JSONObject attrObj = (JSONObject) new JSONTokener(attrsJson).nextValue();
        int actionType = attrObj.optInt(MtcDoodleActionTypeKey);
        int actorIndex = attrObj.optInt(MtcDoodleSeqNoKey, -1);
        JSONObject brushObj = attrObj.optJSONObject(MtcDoodleBrushKey);
        // There is no brush step when the attributes lack a brush object, and then the list holds
        // only point steps.
        if (brushObj != null) {
            double lineWidth = brushObj.optDouble(MtcDoodleWidthKey);
            int color = brushObj.optInt(MtcDoodleColorKey);
            // The width is a fraction of the canvas; with canvasSize 400, a width of 0.02 becomes
            // 8 pixels.
            float scaledWidth = toPixelSize((float) lineWidth);
            result.add(new SequenceStep(source, actorIndex, actionType, scaledWidth, color));
        }
        // Each point is mapped from -1..1 to 0..canvasSize; with canvasSize 400, x = -0.5 becomes
        // 100.
        int posCount = MtcD0.Mtc_D0GetActionPositionCount(parsed);
        for (int i = 0; i < posCount; i++) {
            int interval = MtcD0.Mtc_D0GetActionIntval(parsed, i);
            float x = MtcD0.Mtc_D0GetActionPositionX(parsed, i);
            float y = MtcD0.Mtc_D0GetActionPositionY(parsed, i);
            float px = toPixelX(x);
            float py = toPixelY(y);
            int flags = 0;
            // Bit 1 marks the first point and bit 2 the last. Three points get flags 1, 0 and 2,
            // and a single point gets 3.
            if (i == 0) flags |= 1;
            if (i == posCount - 1) flags |= 2;
            result.add(new SequenceStep(source, actorIndex, interval, px, py, flags));
        }
        MtcD0.Mtc_D0DeleteAction(parsed);
        return result;
    }

    /**
     * The start and end points and the translation become pixels and the width is scaled by
     * canvasSize; scale and rotation pass through unchanged.
     */
    public final SequenceStep parseShape(String text) throws JSONException {
        JSONObject obj = (JSONObject) new JSONTokener(text).nextValue();
        int id = obj.optInt("id");
        String shape = obj.optString("shape");
        double startX = obj.optDouble("startX");
        double startY = obj.optDouble("startY");
        double endX = obj.optDouble("endX");
        double endY = obj.optDouble("endY");
        double brushWidth = obj.optDouble("brushWidth");
        int color = obj.optInt("brushColor");
        // A missing translation defaults to 0.0, which maps to canvasSize / 2, the centre of the
        // canvas.
        double offsetX = obj.optDouble("translateX", 0.0);
        double offsetY = obj.optDouble("translateY", 0.0);
        double sc = obj.optDouble("scale", 0.0);
        double rot = obj.optDouble("rotate", 0.0);
        return SequenceStep.createBox("", obj.optInt(MtcDoodleSeqNoKey, -1), id, shape,
                toPixelX((float) startX),
                toPixelY((float) startY),
                toPixelX((float) endX),
                toPixelY((float) endY),
                toPixelSize((float) brushWidth),
                color,
                toPixelX((float) offsetX),
                toPixelY((float) offsetY),
                (float) sc,
                (float) rot);
    }

    /**
     * The presence of a "delete" key alone selects a removal step that carries only the id,
     * whatever its value.
     */
    public final SequenceStep parseSticker(String text) throws JSONException {
        SequenceStep step;
        JSONObject obj = (JSONObject) new JSONTokener(text).nextValue();
        String name = obj.optString("name");
        String emoji = obj.optString("emoji_unicode");
        int seq = obj.optInt(MtcDoodleSeqNoKey, -1);
        if (obj.has("delete")) {
            int id = obj.optInt("id");
            step = SequenceStep.createSpan("", seq, id);
        } else {
            int id = obj.optInt("id");
            double offsetX = obj.optDouble("translateX", 0.0);
            double offsetY = obj.optDouble("translateY", 0.0);
            double sc = obj.optDouble("scale", 0.0);
            double rot = obj.optDouble("rotate", 0.0);
            // A sticker without emoji text is built from its name, and one with emoji text is
            // built from the emoji.
            if (TextUtils.isEmpty(emoji)) {
                step = SequenceStep.createReply("", seq, id, name,
                        toPixelX((float) offsetX),
                        toPixelY((float) offsetY),
                        (float) sc,
                        (float) rot);
            } else {
                step = SequenceStep.createMessage("", seq, id, emoji,
                        toPixelX((float) offsetX),
                        toPixelY((float) offsetY),
                        (float) sc,
                        (float) rot);
            }
        }
        return step;
    }

    /**
     * Text steps carry the string, the width in pixels, the colour, the translation in pixels, and
     * the raw scale and rotation.
     */
    public final SequenceStep parseText(String text) throws JSONException {
        JSONObject obj = (JSONObject) new JSONTokener(text).nextValue();
        int id = obj.optInt("id");
        String textValue = obj.optString("text");
        double brushWidth = obj.optDouble("brushWidth");
        int color = obj.optInt("brushColor");
        double offsetX = obj.optDouble("translateX", 0.0);
        double offsetY = obj.optDouble("translateY", 0.0);
        double sc = obj.optDouble("scale", 0.0);
        double rot = obj.optDouble("rotate", 0.0);
        return SequenceStep.createGroup("", obj.optInt(MtcDoodleSeqNoKey, -1), id, textValue,
                toPixelSize((float) brushWidth),
                color,
                toPixelX((float) offsetX),
                toPixelY((float) offsetY),
                (float) sc,
                (float) rot);
    }

    /**
     * Only the sequence number is read, with -1 when it is missing.
     */
    public final SequenceStep parseRedo(String text) throws JSONException {
        JSONObject obj = (JSONObject) new JSONTokener(text).nextValue();
        int seq = obj.optInt(MtcDoodleSeqNoKey, -1);
        return SequenceStep.createBreak("", seq);
    }

    /**
     * Same as parseRedo, but builds a start step for undo.
     */
    public final SequenceStep parseUndo(String text) throws JSONException {
        JSONObject obj = (JSONObject) new JSONTokener(text).nextValue();
        int seq = obj.optInt(MtcDoodleSeqNoKey, -1);
        return SequenceStep.createStart("", seq);
    }

    public void restoreFromFile(File dataFile) {
        history.saveToFile(dataFile);
    }

    /**
     * A call id of -1 is ignored. The doodle_draw event is tracked only when moving from no call
     * to a call, and any existing session is deleted before a new one is created.
     */
    public void startSession(int callId) {
        if (callId == -1) {
            return;
        }
        if (this.callId == -1) {
            EventTracker.trackWithPairs("doodle_draw");
        }
        this.callId = callId;
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
        }
        sessionHandle = MtcD0.Mtc_D0CreateSession();
    }

    /**
     * The call id is reset only when a session exists; stopSession resets it in every case.
     */
    public void releaseSession() {
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
            callId = -1;
            sessionHandle = 0;
        }
    }

    /**
     * The JSON key for sequence numbers, used both in native action attributes and in stream
     * payloads.
     */
    private final static String MtcDoodleSeqNoKey = "MtcDoodleSeqNoKey";

    /**
     * Pixel size equals the normalized size times canvasSize; toNormalizedSize is its inverse.
     */
    public final float toPixelSize(float itemSize) {
        return itemSize * (float) canvasSize;
    }

    public final float toNormalizedSize(float itemSize) {
        return itemSize / (float) canvasSize;
    }

    /**
     * Maps 0..canvasSize to -1..1; with canvasSize 400, x = 100 gives -0.5. The Y methods use the
     * same formula, because the canvas is square.
     */
    public final float toNormalizedX(float x) {
        return (x * 2) / (float) canvasSize - 1;
    }

    public final float toNormalizedY(float y) {
        return (y * 2) / (float) canvasSize - 1;
    }

    /**
     * The inverse of toNormalizedX: (x + 1) * canvasSize / 2.
     */
    public final float toPixelX(float x) {
        return (x + 1) * (float) canvasSize / 2;
    }

    public final float toPixelY(float y) {
        return (y + 1) * (float) canvasSize / 2;
    }

    /**
     * Clears the call id and the session handle even when no session exists.
     */
    public void stopSession() {
        callId = -1;
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
        }
        sessionHandle = 0;
    }

    public void setListener(DoodleListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set. Each step goes to one callback chosen by its kind, and
     * unlisted kinds go to onItemDefault.
     */
    public void dispatchActions(List steps) {
        DoodleListener target = getListener();
        if (target == null) {
            return;
        }
        Iterator iter = steps.iterator();
        while (iter.hasNext()) {
            SequenceStep step = (SequenceStep) iter.next();
            // Kind 7 clears, 1 adds a stroke, 3 sets a brush, 4 goes to onTextChanged, and 8 and 9
            // have their own callbacks.
            switch (step.kind) {
                case 7:
                    target.onClear();
                    break;
                case 1:
                    target.onStrokeAdded(step);
                    break;
                case 3:
                    target.onBrushAdded(step);
                    break;
                case 4:
                    target.onTextChanged(step);
                    break;
                case 8:
                    target.onStickerRemoved(step);
                    break;
                case 9:
                    target.onItemRestored(step);
                    break;
                default:
                    target.onItemDefault(step);
                    break;
            }
        }
    }

    public void restoreState(DoodleDelegateData data) {
        history.restoreFrom(data);
    }

    private static String MtcDoodleWidthKey = "MtcDoodleWidthKey";
    private static String MtcDoodleColorKey = "MtcDoodleColorKey";
    private static String MtcDoodleBrushKey = "MtcDoodleBrushKey";
    private static String MtcDoodleActionTypeKey = "MtcDoodleActionTypeKey";

    /**
     * The history cursor moves for the current user before anything is sent, so a local undo still
     * applies when no call is active.
     */
    public void undo(int depth) {
        String token = JTProfileManager.getInstance().getUserId();
        history.retreat(token, depth);
        // Without a call there is nothing to send; a JSON failure below also stops before sending.
        if (callId == -1) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(MtcDoodleSeqNoKey, depth);
        } catch (JSONException ignored) {
            return;
        }
        // The remote side handles this payload in applyRemoteData, where parseUndo reads back the
        // depth.
        MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_undo", params.toString());
    }

    public void redo(int depth) {
        String token = JTProfileManager.getInstance().getUserId();
        history.advanceSub(token, depth);
        if (callId == -1) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(MtcDoodleSeqNoKey, depth);
        } catch (JSONException ignored) {
            return;
        }
        MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_redo", params.toString());
    }

    public boolean canUndo() {
        return history.canStepForward();
    }

    public boolean canRedo() {
        return history.canStepBack();
    }

    /**
     * A clear is a native action of type 2 with a fresh sequence number. It is added to the
     * session, printed to JSON, deleted, recorded as a divider step, and sent when a call is
     * active.
     */
    public void clearAll() {
        int seq = nextSeqNo();
        long action = MtcD0.Mtc_D0CreateAction();
        JSONObject params = new JSONObject();
        try {
            params.put(MtcDoodleActionTypeKey, 2);
            params.put(MtcDoodleSeqNoKey, seq);
        } catch (JSONException ignored) {
        }
        MtcD0.Mtc_D0SetActionAttr(action, params.toString());
        // The native object must be printed before Mtc_D0DeleteAction, because the JSON is read
        // from it.
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, true, action);

        String json = MtcD0.Mtc_D0PrintAction(action);
        MtcD0.Mtc_D0DeleteAction(action);

        // A new local action discards any redo branch.
        history.truncateAfterCurrent(true);
        try {
            String token = JTProfileManager.getInstance().getUserId();
            history.recordEvent("data_name_clean", json, token, seq);
        } catch (Throwable ignore) {
        }
        String token = JTProfileManager.getInstance().getUserId();
        history.addStepGroup(ArrayUtils.asList(new SequenceStep[]{SequenceStep.createDivider(token, seq)}));

        // The same JSON that was recorded is sent, so the remote side parses it with parseClean.
        if (callId != -1) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "data_name_clean", json);
        }
    }

    /**
     * Ends the stroke built by createAction, updateBrush and addPosition, and uses the seqNo that
     * updateBrush stored.
     */
    public void commitAction() {
        // The session gets the native action with the true flag, and it is printed and deleted
        // straight after.
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, true, actionHandle);
        String json = MtcD0.Mtc_D0PrintAction(actionHandle);
        MtcD0.Mtc_D0DeleteAction(actionHandle);
        try {
            // Any failure in recording or reparsing is swallowed, and the stroke is still sent
            // below.
            history.truncateAfterCurrent(true);
            String token = JTProfileManager.getInstance().getUserId();
            history.recordEvent("data_name_action", json, token, seqNo);
            // The printed JSON is reparsed into pixel-space steps whose source is the current user
            // id.
            List steps = parseBrushAction(json, token);
            history.addStepGroup(steps);
        } catch (Throwable ignore) {
        }
        // Payloads use the data_name_action key, which parseActions handles on the receiving side.
        if (callId != -1) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "data_name_action", json);
        }
    }

    /**
     * Kinds 6 and 5 are sent as shapes and text; every other kind is encoded as a sticker under
     * doodle_sticker_v2.
     */
    public void commitItem(SequenceStep step) {
        if (step.kind == 6) {
            commitShape(step);
            return;
        }
        if (step.kind == 5) {
            commitText(step);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("id", step.actorIndex);
            // A kind 4 step sends only the id, the delete marker and the sequence number, which
            // parseSticker turns into a removal.
            if (step.kind == 4) {
                params.put("delete", true);
            } else {
                params.put("emoji_unicode", step.fromLabel);
                params.put("name", step.toLabel);
                // startX and startY hold the translation in pixels and are sent normalized. endX
                // and endY carry scale and rotation unchanged.
                params.put("translateX", toNormalizedX(step.startX));
                params.put("translateY", toNormalizedY(step.startY));
                params.put("scale", step.endX);
                params.put("rotate", step.endY);
            }
            params.put(MtcDoodleSeqNoKey, step.depth);
        } catch (JSONException ignored) {
            return;
        }

        history.truncateAfterCurrent(true);
        String data = params.toString();
        try {
            String token = JTProfileManager.getInstance().getUserId();
            history.recordEvent("doodle_sticker_v2", data, token, step.depth);
        } catch (Throwable ignore) {
        }
        history.addStepGroup(ArrayUtils.asList(new SequenceStep[]{step}));

        if (callId != -1) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_sticker_v2", data);
        }
    }

    /**
     * Encodes a shape in the form that parseShape reads. boxX and boxY are the start point, and
     * boxWidth and boxHeight are the end point.
     */
    public final void commitShape(SequenceStep step) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", step.actorIndex);
            params.put("shape", step.eventLabel);
            params.put("startX", toNormalizedX(step.boxX));
            params.put("startY", toNormalizedY(step.boxY));
            // The end point is normalized as a coordinate, not as a size, which matches
            // parseShape's toPixelX and toPixelY.
            params.put("endX", toNormalizedX(step.boxWidth));
            params.put("endY", toNormalizedY(step.boxHeight));
            // interval holds the brush width in pixels and level holds the colour; the width is
            // sent as a fraction of canvasSize.
            params.put("brushWidth", toNormalizedSize(step.interval));
            params.put("brushColor", step.level);
            params.put("translateX", toNormalizedX(step.startX));
            params.put("translateY", toNormalizedY(step.startY));
            params.put("scale", step.endX);
            params.put("rotate", step.endY);
            params.put(MtcDoodleSeqNoKey, step.depth);
        } catch (JSONException ignored) {
            return;
        }

        history.truncateAfterCurrent(true);
        String data = params.toString();
        try {
            String token = JTProfileManager.getInstance().getUserId();
            history.recordEvent("doodle_shape", data, token, step.depth);
        } catch (Throwable ignore) {
        }
        history.addStepGroup(ArrayUtils.asList(new SequenceStep[]{step}));

        if (callId != -1) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_shape", data);
        }
    }

    /**
     * Encodes a text item in the form that parseText reads: noteLabel is the string, interval the
     * width and level the colour.
     */
    public final void commitText(SequenceStep step) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", step.actorIndex);
            params.put("text", step.noteLabel);
            params.put("brushWidth", toNormalizedSize(step.interval));
            params.put("brushColor", step.level);
            params.put("translateX", toNormalizedX(step.startX));
            params.put("translateY", toNormalizedY(step.startY));
            params.put("scale", step.endX);
            params.put("rotate", step.endY);
            params.put(MtcDoodleSeqNoKey, step.depth);
        } catch (JSONException ignored) {
            return;
        }

        history.truncateAfterCurrent(true);
        String data = params.toString();
        try {
            String token = JTProfileManager.getInstance().getUserId();
            history.recordEvent("doodle_text", data, token, step.depth);
        } catch (Throwable ignore) {
        }
        history.addStepGroup(ArrayUtils.asList(new SequenceStep[]{step}));

        if (callId != -1) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_text", data);
        }
    }

    /**
     * A non-null matrix maps the point first, so the recorded coordinate is in matrix space before
     * it is normalized.
     */
    public void addPosition(float x, float y, Matrix cropMatrix) {
        if (cropMatrix != null) {
            float[] pointArr = new float[2];
            pointArr[0] = x;
            pointArr[1] = y;
            cropMatrix.mapPoints(pointArr);
            x = pointArr[0];
            y = pointArr[1];
        }
        // Appends to actionHandle, so createAction must have run for this stroke.
        MtcD0.Mtc_D0AddActionPosition(actionHandle, toNormalizedX(x), toNormalizedY(y));
    }

    /**
     * Starts a new native action for a stroke; updateBrush and addPosition fill it and
     * commitAction consumes it.
     */
    public void createAction() {
        actionHandle = MtcD0.Mtc_D0CreateAction();
    }

    public DoodleListener getListener() {
        return listener;
    }

    /**
     * Takes a new sequence number for the stroke and writes the type, sequence number and
     * normalized brush to the action's attributes.
     */
    public void updateBrush(int type, float itemSize, int color) {
        seqNo = nextSeqNo();
        JSONObject params = new JSONObject();
        try {
            params.put(MtcDoodleActionTypeKey, type);
            params.put(MtcDoodleSeqNoKey, seqNo);
            JSONObject brush = new JSONObject();
            // With canvasSize 400, a width of 8 pixels is stored as 0.02, and parseBrushAction
            // turns it back into 8.
            brush.put(MtcDoodleWidthKey, toNormalizedSize(itemSize));
            brush.put(MtcDoodleColorKey, color);
            params.put(MtcDoodleBrushKey, brush);
        } catch (JSONException ignored) {
        }
        MtcD0.Mtc_D0SetActionAttr(actionHandle, params.toString());
    }

    /**
     * The snapshot holds the recorded JSON events, the step groups, the main and sub step lists,
     * and both cursor indexes; restoreState takes it back.
     */
    public DoodleDelegateData getState() {
        return new DoodleDelegateData(
                history.getJsonEvents(), history.getStepGroups(), history.getMainSteps(),
                history.getSubSteps(), history.getMainIndex(), history.getSubIndex()
        );
    }

    /**
     * Receives parsed steps from dispatchActions, one callback per step kind, with onClear taking
     * no step.
     */
    public interface DoodleListener {

        void onBrushAdded(SequenceStep step);

        void onStickerRemoved(SequenceStep step);

        void onTextChanged(SequenceStep step);

        void onItemDefault(SequenceStep step);

        void onStrokeAdded(SequenceStep step);

        void onClear();

        void onItemRestored(SequenceStep step);
    }

}
