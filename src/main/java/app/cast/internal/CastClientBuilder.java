/*
 * Factory that the Google API client framework calls to create the Cast API client. buildClient
 * hands the context, looper, settings and both connection listeners to a new zzdn, which it
 * returns.
 */
package app.cast.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.cast.zzdn;

public final class CastClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Options of any type other than Api.d_2.a_3 fail here with ClassCastException before a
        // client is built.
        Api.d_2.a_3 castOptions = (Api.d_2.a_3) options;
        return new zzdn(context, looper, clientSettings, connectedListener, connectionFailedListener);
    }
}
