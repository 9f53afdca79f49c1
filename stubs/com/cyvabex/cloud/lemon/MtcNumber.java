package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's number out-parameter: a call writes its result into it.
 */
public class MtcNumber {
    private int value;

    public int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }
}
