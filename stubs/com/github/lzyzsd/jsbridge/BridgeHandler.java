/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which the registry doesn't serve.
 * Handles one named call from the page's JavaScript and answers through the function.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
