/*
 * Runnable that logs the result of CastRemoteDisplayLocalService.i for the service it holds. It
 * then calls stopSelf on that service if i returns false.
 */
package app.cast.internal;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class DelayedStartCheck implements Runnable {
    public final CastRemoteDisplayLocalService service;

    public DelayedStartCheck(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService loggingService = this.service;
        boolean started = CastRemoteDisplayLocalService.i(loggingService);
        // 57 is only the StringBuilder's starting capacity; the buffer grows if the message is
        // longer.
        StringBuilder sb = new StringBuilder(57);
        sb.append("onCreate after delay. The local service been started: ");
        sb.append(started);
        CastRemoteDisplayLocalService.f(loggingService, sb.toString());
        CastRemoteDisplayLocalService checkedService = this.service;
        // i is called a second time rather than reusing started, so the stop decision uses the
        // value i returns at this point.
        if (!CastRemoteDisplayLocalService.i(checkedService)) {
            CastRemoteDisplayLocalService.g(checkedService, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
