/*
 * Completes a TaskCompletionSource when its owner reports an error through zzd or a disconnect
 * through zzf. Both overridden hooks log, call CastImplementation.tearDown, and then settle the
 * task with a Status through TaskUtil.setResultOrApiException.
 */
package app.cast.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskCallback extends AbstractSurfaceCallback {
    public final CastImplementation castImpl;
    public final TaskCompletionSource taskSource;

    public TaskCallback(CastImplementation castImplementation, TaskCompletionSource taskCompletionSource) {
        // Passes null as the ModuleHandle. The inherited zzb, zzc and zze still throw
        // UnsupportedOperationException if they are called on this subclass.
        super(null);
        this.castImpl = castImplementation;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void zzd(int errorCode) {
        CastImplementation castImplementation = this.castImpl;
        CastImplementation.getLogger(castImplementation).log("onError: %d", errorCode);
        CastImplementation.tearDown(castImplementation);
        // tearDown has already returned before the task is settled. zzd settles with Status.h, and
        // zzf below settles with Status.f.
        TaskUtil.setResultOrApiException(Status.h, this.taskSource);
    }

    @Override
    public final void zzf() {
        CastImplementation castImplementation = this.castImpl;
        CastImplementation.getLogger(castImplementation).log("onDisconnected");
        CastImplementation.tearDown(castImplementation);
        TaskUtil.setResultOrApiException(Status.f, this.taskSource);
    }
}
