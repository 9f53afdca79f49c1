package com.zenrimex.cyvabex.view;

/** A value, or a fallback in its place when it is null. */
final class Defaults {

    private Defaults() {
    }

    static Object orDefault(Object value, Object fallback) {
        return value != null ? value : fallback;
    }
}
