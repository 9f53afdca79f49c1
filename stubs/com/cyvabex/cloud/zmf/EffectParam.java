package com.cyvabex.cloud.zmf;

/**
 * Stand-in for the media engine's effect settings of a render layer: the effects applied to it, in
 * order. The layer unrefs each one when it is removed.
 */
public class EffectParam {
    public EffectFx[] effect;

    public EffectParam(EffectFx... effect) {
        this.effect = effect;
    }
}
