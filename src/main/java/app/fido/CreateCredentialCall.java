package app.fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A {@link RemoteCall} that creates a credential for FIDO authentication.
 */
public final class CreateCredentialCall implements RemoteCall {

    public final FidoClient client;
    public final PublicKeyCredentialCreationOptions options;

    public CreateCredentialCall(FidoClient client, PublicKeyCredentialCreationOptions options) {
        this.client = client;
        this.options = options;
    }

    /**
     * The casts assume the remote client is a zzp and its service is a zzs; any other type throws
     * ClassCastException.
     */
    @Override
    public void accept(Object remoteClient, Object completionSource) throws RemoteException {
        BaseGmsClient gmsClient = (zzp) remoteClient;
        // The completion source goes to CreateCredentialCallback together with the client, and
        // nothing in this method completes it.
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
        ((zzs) gmsClient.getService())
            .zzc(
                new CreateCredentialCallback(client, taskCompletionSource),
                options);
    }
}
