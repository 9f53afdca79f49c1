/* Stand-in for MMKV's recover choice (see MMKV.java). */
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover
}
