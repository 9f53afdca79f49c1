package screen.orientation;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows how the device is held (from the sensors, whatever the screen's own orientation) and
 * keeps it as a Surface rotation, the form a camera takes for its target rotation.
 */
public class OrientationTracker extends OrientationEventListener {

    private volatile int rotation = Surface.ROTATION_0;

    public OrientationTracker(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Turning the device clockwise turns the picture the other way, so 90 degrees is 270.
        if (orientation >= 45 && orientation < 135) {
            rotation = Surface.ROTATION_270;
        } else if (orientation >= 135 && orientation < 225) {
            rotation = Surface.ROTATION_180;
        } else if (orientation >= 225 && orientation < 315) {
            rotation = Surface.ROTATION_90;
        } else {
            rotation = Surface.ROTATION_0;
        }
    }

    /** Surface.ROTATION_0, _90, _180 or _270; ROTATION_0 until the first reading. */
    public int getRotation2() {
        return rotation;
    }
}
