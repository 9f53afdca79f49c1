/*
 * Binder that carries a CastRemoteDisplayLocalService, so code that receives this binder can reach
 * the service instance through its field.
 */
package app.cast.internal;

import android.os.Binder;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class LocalServiceBinder extends Binder {

    public final CastRemoteDisplayLocalService service;

    public LocalServiceBinder(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

}
