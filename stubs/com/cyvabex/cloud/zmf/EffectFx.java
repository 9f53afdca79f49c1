package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * Stand-in for the media engine's render effect: one effect (its type and parameters) applied to a
 * render layer, shared by reference count. The layer that holds it calls unref when it lets go; the
 * last unref releases it. No pixels are changed here.
 */
public class EffectFx {
    public final int type;
    public final JSONObject params;
    private int refs = 1;
    private boolean released;

    public EffectFx(int type, JSONObject params) {
        this.type = type;
        this.params = params;
    }

    public synchronized EffectFx ref() {
        if (!released) {
            refs++;
        }
        return this;
    }

    public synchronized void unref() {
        if (released) {
            return;
        }
        if (--refs == 0) {
            released = true;
        }
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
