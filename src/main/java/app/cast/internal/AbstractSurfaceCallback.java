/*
 * Base callback whose three hooks shown here (zzb, zzc, zze) each throw
 * UnsupportedOperationException, so a subclass that does not override one of them fails loudly
 * when that hook is invoked.
 */
package app.cast.internal;

import android.view.Surface;

import com.google.android.gms.internal.cast.zzdq;

public abstract class AbstractSurfaceCallback extends zzdq {
    public AbstractSurfaceCallback(ModuleHandle moduleHandle) {
    }

    @Override
    public void zzb(int status, int internalCode, Surface surface) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzc() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze(boolean visible) {
        throw new UnsupportedOperationException();
    }
}
