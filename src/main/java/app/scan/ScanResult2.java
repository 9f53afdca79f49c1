/*
 * One barcode scan result: decoded text, bounds, rotation, corner points and format code.
 */
package app.scan;

import android.graphics.Point;
import android.graphics.Rect;

import scan.result.BarcodeResult;

public interface ScanResult2 {

    BarcodeResult.ResultText getSpec();

    Rect getBounds();

    int getRotation();

    Point[] getCorners();

    int getFormat();
}
