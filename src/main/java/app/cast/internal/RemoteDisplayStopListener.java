/*
 * Completion listener for the remote-display stop task: it logs the outcome through the service's
 * static f and then calls e with null on both paths.
 */
package app.cast.internal;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RemoteDisplayStopListener implements OnCompleteListener {

    public final CastRemoteDisplayLocalService service;

    public RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(Task task) {
        // isSuccessful is false for both failed and cancelled tasks, so a cancelled stop takes the
        // unsuccessful branch.
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.f(service, "Unable to stop the remote display, result unsuccessful");
            android.support.v4.media.a_2.a(CastRemoteDisplayLocalService.d(service).get());
        } else {
            CastRemoteDisplayLocalService.f(service, "remote display stopped");
        }

        CastRemoteDisplayLocalService.e(service, null);
    }

}
