/*
 * Builds the Cast connection client when a GoogleApiClient connects, unpacking the caller's
 * CastOptions into device, flags, listener and extras. These values, the looper and both callbacks
 * are passed to a new CastConnectionClient.
 */
package app.cast.internal;

import android.content.Context;
import android.os.Looper;

import castcore.CastConnectionClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;

public final class CastClientBuilder2 extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        // A non-CastOptions object throws ClassCastException here, while null passes the cast and
        // is rejected by checkNotNull below.
        CastApi.CastOptions castOptions = (CastApi.CastOptions)apiOptions;

        Preconditions.checkNotNull(castOptions, "Setting the API options is required.");

        return new CastConnectionClient(context, looper, clientSettings, castOptions.device, castOptions.flags, castOptions.listener, castOptions.extras, connectionCallbacks, connectionFailedListener);
    }

}
