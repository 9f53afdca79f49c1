package com.cyvabex.cloud.zmf;

/**
 * Stand-in for the media engine's match settings of a render layer: with matchType 1 the layer's
 * effect is cleared once a frame at or after timeStampMs is drawn, and matchType goes back to 0.
 */
public class MatchParam {
    public int matchType;
    public int timeStampMs;

    public MatchParam(int matchType, int timeStampMs) {
        this.matchType = matchType;
        this.timeStampMs = timeStampMs;
    }
}
