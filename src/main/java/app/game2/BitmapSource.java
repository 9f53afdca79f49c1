/*
 * Abstracts loading a Bitmap from a path string, so callers can choose where images come from.
 */
package app.game2;

import android.graphics.Bitmap;

public interface BitmapSource {

  Bitmap load(String path);
}
