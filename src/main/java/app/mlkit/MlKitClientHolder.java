/*
 * Pairs a supplied ModelClient with the result of zzqk.zzb("common"), which is fetched once in the
 * constructor and kept in commonHandle.
 */
package app.mlkit;

import com.google.android.gms.internal.mlkit_common.zzpz;
import com.google.android.gms.internal.mlkit_common.zzqk;

import app.mlkit.client.ModelClient;

public final class MlKitClientHolder {
    public final ModelClient client;

    public final zzpz commonHandle;

    public MlKitClientHolder(ModelClient client) {
        final zzpz component = zzqk.zzb("common");
        this.client = client;
        this.commonHandle = component;
    }
}
