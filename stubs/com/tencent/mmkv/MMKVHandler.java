/*
 * Stand-in for MMKV's handler interface (see MMKV.java): the app registers one; the stand-in's
 * SharedPreferences files have no CRC or length errors to report.
 */
package com.tencent.mmkv;

public interface MMKVHandler {
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
