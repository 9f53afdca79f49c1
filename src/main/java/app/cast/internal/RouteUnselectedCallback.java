/*
 * MediaRouter callback that logs through the service's f and, only if the unselected route's
 * CastDevice matches, calls the static b. The match compares H() of the device taken from the
 * route's extras with H() of the object that the service's c returns.
 */
package app.cast.internal;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class RouteUnselectedCallback extends MediaRouter.Callback {
    public final CastRemoteDisplayLocalService service;

    public RouteUnselectedCallback(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        super();
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        CastRemoteDisplayLocalService.f(this.service, "onRouteUnselected");
        CastRemoteDisplayLocalService service = this.service;
        // A null from c ends the handler after logging, which also keeps the H() call below from
        // running on null.
        if (CastRemoteDisplayLocalService.c(service) == null) {
            CastRemoteDisplayLocalService.f(service, "onRouteUnselected, no device was selected");
            return;
        }
        CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
        // A route whose extras yield no CastDevice is handled like a mismatch. equals is called on
        // the H() value of the route's device.
        if (device == null || !device.H().equals(CastRemoteDisplayLocalService.c(this.service).H())) {
            CastRemoteDisplayLocalService.f(this.service, "onRouteUnselected, device does not match");
        } else {
            CastRemoteDisplayLocalService.b();
        }
    }
}
