/*
 * Binds a Play services API for FIDO2 to an Activity and exposes credential creation as a Task.
 * createCredential wraps the options in a CreateCredentialCall and submits it as a read call.
 */
package app.fido;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzo;
import com.google.android.gms.tasks.Task;

public class FidoClient extends GoogleApi {
    public static final Api.ClientKey CLIENT_KEY
            = new Api.ClientKey();

    /**
     * Pairs the name with zzo and CLIENT_KEY; it is static, so every FidoClient uses the same Api.
     */
    public static final Api FIDO2_API
            = new Api("Fido.FIDO2_API",
            new zzo(), CLIENT_KEY);

    public FidoClient(Activity activity) {
        // NO_OPTIONS: this API is built without per-client options.
        super(activity, FIDO2_API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    /**
     * Returns a {@link Task} to create a new credential.
     *
     * @param options options for credential creation
     */
    public Task createCredential(PublicKeyCredentialCreationOptions options) {
        return doRead(TaskApiCall.builder()
                .run(new CreateCredentialCall(this, options)).setMethodKey(5407)
                .build());
    }
}
