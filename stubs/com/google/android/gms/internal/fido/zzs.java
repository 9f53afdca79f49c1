/*
 * Stand-in for Play services FIDO (com.google.android.gms.fido, play-services-fido), a sign-in
 * service that is not rebuilt here.  The FIDO2 service's remote interface: register (create) a credential,
 * answering through the callback binder.
 */
package com.google.android.gms.internal.fido;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;

public interface zzs extends IInterface {
    void zzc(Object callback, PublicKeyCredentialCreationOptions options) throws RemoteException;
}
