package app.system;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matrix that turns a captured 640x480 picture by the display's quarter turns (AppUtils.createOrientationMatrix). */
@RunWith(RobolectricTestRunner.class)
public class OrientationMatrixTest {

    @Test
    public void eachTurnLandsThePictureOnItsTurnedBounds() {
        assertEquals(new Rect(0, 0, 480, 640), turned(1));
        assertEquals(new Rect(0, 0, 640, 480), turned(2));
        assertEquals(new Rect(0, 0, 480, 640), turned(3));
        assertEquals(new Rect(0, 0, 640, 480), turned(0));
    }

    private static Rect turned(int orientation) {
        RectF bounds = new RectF(0, 0, 640, 480);
        AppUtils.createOrientationMatrix(orientation, 640, 480).mapRect(bounds);
        Rect rounded = new Rect();
        bounds.round(rounded);
        return rounded;
    }
}
