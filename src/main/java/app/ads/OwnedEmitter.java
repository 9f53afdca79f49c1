/*
 * Bridges a consent-gathering callback into an Rx stream: on completion the wrapped emitter
 * receives owner.canRequestAds() and then finishes, so the observable yields one boolean.
 */
package app.ads;

import com.google.android.ump.FormError;

import io.reactivex.rxjava3.core.ObservableEmitter;

public final class OwnedEmitter implements ConsentManager.Listener {
    public final ObservableEmitter emitter;
    public final ConsentManager owner;

    public OwnedEmitter(ObservableEmitter emitter, ConsentManager controller) {
        this.emitter = emitter;
        this.owner = controller;
    }

    /**
     * Emits whether ads may be requested, then completes.
     */
    @Override
    public void onConsentGatheringComplete(FormError error) {
        emitter.onNext(owner.canRequestAds());
        emitter.onComplete();
    }
}
