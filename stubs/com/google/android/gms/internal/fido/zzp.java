/*
 * Stand-in for Play services FIDO (com.google.android.gms.fido, play-services-fido), a sign-in
 * service that is not rebuilt here.  The client of the FIDO2 service, bound through Play services (which
 * are not on this machine, so a connection fails and the call's task with it).
 */
package com.google.android.gms.internal.fido;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class zzp extends GmsClient<zzs> {
    public zzp(Context context, Looper looper, ClientSettings settings,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 148, settings, callbacks, listener);
    }

    @Override
    protected zzs createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(getServiceDescriptor());
        return local instanceof zzs ? (zzs) local : null;
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.fido.fido2.internal.regular.IFido2AppService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.fido.fido2.regular.START";
    }

    @Override
    public int getMinApkVersion() {
        return 13000000;
    }
}
