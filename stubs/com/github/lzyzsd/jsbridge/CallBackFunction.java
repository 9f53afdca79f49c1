/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which the registry doesn't serve.
 * Takes the answer that goes back to the other side of the bridge.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);

    /** The spelling that the app's callers use. */
    default void onCallback(String data) {
        onCallBack(data);
    }
}
