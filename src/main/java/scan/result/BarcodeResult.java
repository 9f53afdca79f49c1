package scan.result;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.common.internal.Preconditions;

import app.scan.ScanResult2;
import scan.util.MatrixTransforms;

/**
 * Wraps a scan result together with its bounds and corners, mapped into another coordinate space
 * when a matrix is given.
 */
public class BarcodeResult {

    public final ScanResult2 result;

    /**
     * The bounds of the barcode, mapped through the matrix when one is given, or null.
     */
    public final Rect bounds;

    /**
     * The corner points of the barcode, mapped through the matrix when one is given, or null.
     */
    public final Point[] points;

    /**
     * Create an instance holding the result and its mapped position.
     *
     * @param result  the scan result
     * @param matrix  a transformation matrix applied to the bounds and corner points, or null
     */
    public BarcodeResult(ScanResult2 result, Matrix matrix) {
        this.result = Preconditions.checkNotNull(result);

        // Apply the transformation matrix to the bounding rectangle and barcode corner points
        Rect bounds = result.getBounds();
        // The transform's result isn't read back, so the mapping has to land in the Rect itself.
        // With no matrix the raw bounds are kept, and a null Rect stays null.
        if (bounds != null && matrix != null) {
            MatrixTransforms.transformRect(bounds, matrix);
        }
        this.bounds = bounds;

        Point[] corners = result.getCorners();
        // The corners follow the same rule: they are mapped when both the points and the matrix
        // exist, and passed through as they are otherwise.
        if (corners != null && matrix != null) {
            MatrixTransforms.transformPoints(corners, matrix);
        }
        this.points = corners;
    }

    /**
     * Returns the corner points of the barcode, or null if the result had none.
     *
     * @return the corner points
     */
    public Point[] getPoints() {

        return points;
    }

    /**
     * Returns the format of the barcode.
     *
     * @return the format, or -1 when it is 0 or above 4096
     */
    public int getFormat() {
        int format = result.getFormat();
        // Only 1 to 4096 pass through, while 0 and anything above 4096 become -1. For example,
        // 8192 gives -1 and 256 stays 256. Negative values are returned unchanged.
        if (format > 4096) {
            format = -1;
        } else if (format == 0) {
            format = -1;
        }
        return format;
    }

    /**
     * Returns the structure holding the text values of the barcode.
     *
     * @return a {@link ResultText} instance
     */
    public ResultText getText() {
        return result.getSpec();
    }

    /**
     * Returns the result's rotation value, not its format.
     */
    public int getType() {
        return result.getRotation();
    }

    public static class ResultText {
        public final String display;
        public final String raw;

        public ResultText(String raw, String display) {
            this.raw = raw;
            this.display = display;
        }

        /**
         * Returns the contents of the barcode in text format.
         *
         * @return the display text
         */
        public String getDisplay() {
            return display;
        }
    }
}
