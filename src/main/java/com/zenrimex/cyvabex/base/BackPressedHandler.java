/*
 * Declares one callback, onBackPressed, that returns a boolean.
 */
package com.zenrimex.cyvabex.base;

public interface BackPressedHandler {
    @SuppressWarnings({"unused", "RedundantSuppression"})
    boolean onBackPressed();
}
