/*
 * Pairs an ML Kit context with a handle obtained once, at construction, by calling zzss.zzb with
 * the key "common"; both stay fixed in public final fields.
 */
package app.mlkit;

import com.google.android.gms.internal.mlkit_common.zzsh;
import com.google.android.gms.internal.mlkit_common.zzss;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class MlKitClientHolder {
    public final MlKitContext client;

    public final zzsh commonHandle;

    public MlKitClientHolder(MlKitContext client) {
        final zzsh component = zzss.zzb("common");
        this.client = client;
        this.commonHandle = component;
    }
}
