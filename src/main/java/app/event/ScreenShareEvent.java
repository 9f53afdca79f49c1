/*
 * Carries the result of a screen-share request: whether it was granted and the MediaProjection
 * received.
 */
package app.event;

import android.media.projection.MediaProjection;

public class ScreenShareEvent {

    public final boolean granted;
    public final MediaProjection projection;

    public ScreenShareEvent(boolean granted, MediaProjection projection) {
        this.granted = granted;
        this.projection = projection;
    }

    public MediaProjection getProjection() {
        return projection;
    }

    public boolean isGranted() {
        return granted;
    }
}
