/*
 * Captures a service and a boolean and, when run, passes both to the static
 * CastRemoteDisplayLocalService.h, so that call can be handed to anything that runs Runnables.
 */
package app.cast.internal;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class RemoteDisplayRunnable implements Runnable {

    public final CastRemoteDisplayLocalService service;
    public final boolean isPresentation;

    public RemoteDisplayRunnable(CastRemoteDisplayLocalService service, boolean isPresentation) {
        this.service = service;
        this.isPresentation = isPresentation;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.h(service, isPresentation);
    }

}
