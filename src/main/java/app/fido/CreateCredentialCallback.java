package app.fido;

import android.app.PendingIntent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The FIDO2 service's answer to a create-credential call of a {@link FidoClient}: a success
 * completes the call's task with the service's pending intent (the page that creates the
 * credential), a failure fails the task with the service's status.
 */
public final class CreateCredentialCallback {

    public final FidoClient client;
    public final TaskCompletionSource<PendingIntent> completionSource;

    public CreateCredentialCallback(FidoClient client, TaskCompletionSource<PendingIntent> completionSource) {
        this.client = client;
        this.completionSource = completionSource;
    }

    public void onResult(Status status, PendingIntent pendingIntent) {
        if (status.isSuccess()) {
            completionSource.setResult(pendingIntent);
        } else {
            completionSource.setException(new ApiException(status));
        }
    }
}
