/*
 * Stand-in for Play services FIDO (com.google.android.gms.fido, play-services-fido), a sign-in
 * service that is not rebuilt here.  Builds the FIDO2 service client for the FIDO2 Api.
 */
package com.google.android.gms.internal.fido;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class zzo extends Api.AbstractClientBuilder<zzp, Api.ApiOptions.NoOptions> {
    @Override
    public zzp buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        return new zzp(context, looper, settings, callbacks, listener);
    }
}
