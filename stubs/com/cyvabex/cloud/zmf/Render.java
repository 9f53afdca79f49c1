package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * Stand-in for the media engine's render target: a view that shows video layers by render id.
 * ZmfVideo's render calls act on a view through it.
 */
interface Render {
    int videoRenderStart();

    int videoRenderStop();

    boolean has(String id);

    boolean isActive();

    int videoRenderAdd(String id, int order, int fullMode);

    int videoRenderMove(String id, float left, float top, float right, float bottom);

    int videoRenderRemove(String id);

    int videoRenderRemoveAll();

    int videoRenderMirror(String id, int mirror);

    int videoRenderFreeze(String id, boolean freeze);

    float[] videoRenderRectPara(String id);

    int videoRenderEffect(String id, int effect, JSONObject params, Object[] objs);

    int videoRenderMatch(String id, int match, JSONObject params, Object[] objs);

    int videoRenderGetLocation(String id, float[] location);

    int videoRenderReplace(String id, String replacedId);

    int videoRenderRotate(int angle);

    void requestRender();

    int videoRenderFillMode(String id, int fillMode);

    int videoRenderActualFillMode(String id);
}
