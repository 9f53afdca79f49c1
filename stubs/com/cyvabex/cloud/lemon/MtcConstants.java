package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's common return values. ZOK and ZFALSE are 0, ZFAILED is 1;
 * ZMAXUINT is the all-ones 32-bit value that an id-returning call gives on failure.
 */
public interface MtcConstants {
    int ZOK = 0;
    int ZFAILED = 1;
    int ZFALSE = 0;
    int ZMAXUINT = 0xFFFFFFFF;
}
