package app.ads;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Holds an emitter together with its controller; neither can change after construction.
 */
public final class OwnedEmitter implements AdController.Listener {
    public final ObservableEmitter emitter;
    public final AdController owner;

    public OwnedEmitter(ObservableEmitter emitter, AdController controller) {
        this.emitter = emitter;
        this.owner = controller;
    }
}
