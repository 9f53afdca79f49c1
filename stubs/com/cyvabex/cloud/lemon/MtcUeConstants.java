package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's account constants. The app's classes implement it for its
 * names; none of its constants is read, so it holds none.
 */
public interface MtcUeConstants {
}
