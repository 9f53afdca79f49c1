package app.ads;

import qk.m_2;

/**
 * Holds an emitter together with its controller; neither can change after construction.
 */
public final class OwnedEmitter implements AdController.Listener {
    public final m_2 emitter;
    public final AdController owner;

    public OwnedEmitter(m_2 emitter, AdController controller) {
        this.emitter = emitter;
        this.owner = controller;
    }
}
