package app.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image sizes, scaling and JPEG files for pictures that the app sends and shows.
 */
public final class BitmapUtil {

    /** Sides of a picture that is sent whole: it is scaled down to fit this square. */
    static final int MAX_SEND_SIDE = 1920;

    private BitmapUtil() {
    }

    public static Bitmap createArgbBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createBitmap(int width, int height) {
        return createArgbBitmap(width, height);
    }

    /** Width and height of an image file, without decoding its pixels; {0, 0} when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /** The same for a file path or a content or file uri. */
    public static int[] getImageSize(Context context, String pathOrUri) {
        if (pathOrUri == null || !pathOrUri.contains("://")) {
            return getImageSize(pathOrUri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return new int[]{0, 0};
        }
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /** The size as the picture shows: width and height swapped when the camera turned it a quarter. */
    public static int[] getOrientedImageSize(String path) {
        int[] size = getImageSize(path);
        int rotation = readRotation(path);
        return rotation == 90 || rotation == 270 ? new int[]{size[1], size[0]} : size;
    }

    static int readRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The largest power of two that keeps the decoded image at least the requested size. */
    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** The size that fits inside the screen's sides (short side to short side), kept in proportion. */
    public static int[] computeTargetSize(Context context, int width, int height) {
        return fit(width, height, AppUtils.getPrimarySize(context), AppUtils.getSecondarySize(context));
    }

    static int[] fit(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales the bitmap down to fit maxWidth x maxHeight and writes it as a JPEG no larger than
     * maxBytes, lowering the quality in steps of 10 (down to 10) until it fits.
     */
    public static boolean saveJpegToFile(Bitmap bitmap, File file, int maxWidth, int maxHeight, long maxBytes) {
        if (bitmap == null) {
            return false;
        }
        int[] size = fit(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        Bitmap scaled = size[0] == bitmap.getWidth() && size[1] == bitmap.getHeight()
                ? bitmap : Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        byte[] jpeg = null;
        for (int quality = 90; quality >= 10; quality -= 10) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            jpeg = bytes.toByteArray();
            if (jpeg.length <= maxBytes) {
                break;
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes the image at the uri, upright, and saves it with {@link #saveJpegToFile}. */
    public static boolean compressUriToFile(Uri uri, File dest, int maxWidth, int maxHeight, long maxBytes) {
        Bitmap bitmap = decodeSampledRotated(uri.getPath(), Math.max(maxWidth, maxHeight));
        return bitmap != null && saveJpegToFile(bitmap, dest, maxWidth, maxHeight, Long.MAX_VALUE)
                && (dest.length() <= maxBytes || saveJpegToFile(bitmap, dest, maxWidth, maxHeight, maxBytes));
    }

    /** A picture to send whole: upright, at most {@link #MAX_SEND_SIDE} on each side, quality 80. */
    public static boolean compressFileToFile(File origin, File dest) {
        Bitmap bitmap = decodeSampledRotated(origin.getAbsolutePath(), MAX_SEND_SIDE);
        if (bitmap == null) {
            return false;
        }
        int[] size = fit(bitmap.getWidth(), bitmap.getHeight(), MAX_SEND_SIDE, MAX_SEND_SIDE);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        return saveBitmapAsJpeg(scaled, dest.getAbsolutePath(), 80);
    }

    /** Decodes the file at no less than maxSide on its shorter side, turned upright; null if unreadable. */
    public static Bitmap decodeSampledRotated(String path, int maxSide) {
        int[] size = getImageSize(path);
        if (size[0] == 0 || size[1] == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(size[0], size[1], maxSide, maxSide);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int rotation = readRotation(path);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
