/*
 * Builds Android share and save flows for a Notice. The share flow turns its image, resource,
 * bitmap or video path into a stream URI on an ACTION_SEND intent, falling back to plain text when
 * no file can be attached. The RxJava entry points wrap this work: prepareShareIntent builds the
 * intent on the io scheduler and opens the chooser on the main thread. shareWithPermission waits
 * for write-storage permission, copies the file named by the icon label to a unique path and
 * reports success or failure. Each PNG helper clears the share cache directory before writing a
 * new timestamp-named file into it.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import account.Pair;
import account.Schedulers;
import account.NetworkTransformers;

import app.media2.MediaFiles;

import app.res.DimenRes;
import app.res.ResourceIds;
import app.res.StringIds;

import app.config3.Action;
import app.config3.Caption;
import app.config3.Description;
import app.config3.Icon2;
import app.config3.Notice;

import app.errors.ErrorCodeException;

import app.system.BitmapDecoder;
import app.system.BitmapUtil;
import app.system.AppUtils;

import app.util2.MessageUtils;
import app.util2.SdkVersion;
import util.PermissionHelper;
import app.util2.MediaUtils;
import app.util2.IntentUtils2;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ShareUtils {

    /**
     * A denied permission state is filtered out, so nothing is emitted for it. zipWith pairs the
     * first granted state with the single source item, so only one share chain runs. The result
     * emits true on success or false after an error.
     */
    public static io.reactivex.rxjava3.core.Observable shareWithPermission(final FragmentActivity activity, final Notice source) {
        return PermissionHelper.Companion.requestWriteStorageActivity(activity)
                .filter(state -> isPermissionGranted(state))
                .zipWith(io.reactivex.rxjava3.core.Observable.just(source), (state, item) -> keepSource(state, item))
                .flatMap(item -> buildShareChain(item));
    }

    /**
     * Decoding, watermarking and PNG writing happen on the io scheduler, and the chooser is
     * started after switching to the main thread.
     */
    public static io.reactivex.rxjava3.core.Observable prepareShareIntent(Context c, Notice source) {
        return io.reactivex.rxjava3.core.Observable.just(new Pair(c, source))
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(pair -> prepareMediaIntent(pair))
                .observeOn(Schedulers.factory.mainThread())
                .map(pair -> launchChooser(pair));
    }

    /**
     * No scheduler is set, so shareAudio runs on the thread that subscribes.
     */
    public static io.reactivex.rxjava3.core.Observable prepareShareAction(Context c, Notice source) {
        return io.reactivex.rxjava3.core.Observable.just(new Pair(c, source)).map(pair -> shareAudio(pair));
    }


    /**
     * The caption text is used as the audio file's path. There is no try block here, so an
     * IllegalArgumentException from FileProvider reaches the caller as an error instead of falling
     * back to text.
     */
    public static Boolean shareAudio(Pair pair) {
        Context c = (Context) pair.first();
        Notice source = (Notice) pair.second();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        Description description = source.getDescription();
        Caption caption = source.getCaption();
        intent.setType("audio/*");

        File file = new File(caption.getText());
        Uri uri = getShareUri(c, file, intent);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, description.buildText(source.getTypeLabel()));

        return IntentUtils2.startActivitySafely(c, Intent.createChooser(intent, c.getString(StringIds.share)));
    }

    /**
     * An empty or null cache path skips deletion.
     */
    public static void clearCache(Context c) {
        String cachePath = MediaUtils.getShareCacheDir(c);
        if (!TextUtils.isEmpty(cachePath)) {
            AppUtils.deleteRecursively(new File(cachePath));
        }
    }


    /**
     * getShareText throws when there is no label. doOnError runs before onErrorReturnItem, so the
     * failure message shows and then false is emitted. After the transformer, the success message
     * runs on the main thread.
     */
    public static io.reactivex.rxjava3.core.ObservableSource buildShareChain(Notice shareSource) {
        return io.reactivex.rxjava3.core.Observable.just(shareSource)
                .map(o -> getShareText(o))
                .doOnNext(o -> moveToCache(o))
                .map(o -> alwaysTrue(o))
                .compose(NetworkTransformers.ioToMainTransformer())
                .doOnNext(o -> showSuccessToast(o))
                .doOnError(o -> showError(o))
                .onErrorReturnItem(false);
    }

    public static boolean isPermissionGranted(PermissionHelper.PermissionState state) {
        return state.granted;
    }

    public static Notice keepSource(PermissionHelper.PermissionState state, Notice source) {
        return source;
    }

    /**
     * The icon label is used as the path of the file to save. Exceptions.propagate lets the
     * exception be thrown from the map lambda, which ends the chain with an error.
     */
    public static String getShareText(Notice source) {
        String text = null;
        if (source.getIcon() != null && !TextUtils.isEmpty(source.getIcon().getLabel())) {
            text = source.getIcon().getLabel();
        }

        if (text == null) {
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException());
        }
        return text;
    }

    /**
     * Despite its name, the parameter is the source file path. It is copied to a unique path that
     * MediaFiles derives from that same path.
     */
    public static void moveToCache(String type) {
        File file = new File(type);
        File output = new File(MediaFiles.createUniqueFilePath(type, true));
        MediaFiles.copyFile(file, output);
    }

    public static Boolean alwaysTrue(String c) {
        return true;
    }

    public static void showSuccessToast(Boolean b) {
        MessageUtils.showMessage(StringIds.download_success, ResourceIds.notice_ic_ok);
    }

    public static void showError(Throwable t) {
        MessageUtils.showErrorMessage(StringIds.download_fail);
    }


    /**
     * Sources are tried in order: primary image, image file at the label path, resource id in
     * count, secondary image, then the action label as a video path. The first one present is used
     * even if it yields no file.
     */
    public static Pair prepareMediaIntent(Pair pair) {
        Context c = (Context) pair.first();
        Notice source = (Notice) pair.second();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String mediaPath = null;

        Icon2 icon = source.getIcon();
        Action action = source.getAction();

        if (icon != null) {
            intent.setType("image/*");

            if (icon.getPrimaryImage() != null) {
                Bitmap bm = addWatermark(c, icon.getPrimaryImage());
                File file = saveBitmapAsPng(c, bm);
                mediaPath = writtenPath(file);
            } else if (!TextUtils.isEmpty(icon.getLabel())) {
                Bitmap temp = null;
                // Decoding at full size can exhaust memory. The retry decodes a sampled, rotated
                // copy sized to the screen width.
                try {
                    temp = BitmapDecoder.decodeFile(icon.getLabel());
                } catch (OutOfMemoryError e) {
                    temp = BitmapUtil.decodeSampledRotated(icon.getLabel(), c.getResources().getDisplayMetrics().widthPixels);
                }

                if (temp != null) {
                    Bitmap bm = addWatermark(c, temp);
                    File file = saveBitmapAsPng(c, bm);
                    mediaPath = writtenPath(file);
                }
            } else if (icon.getCount() != 0) {
                File file = saveResourceAsPng(c, icon.getCount());
                mediaPath = writtenPath(file);
            } else if (icon.getSecondaryImage() != null) {
                File file = saveBitmapAsPng(c, icon.getSecondaryImage());
                mediaPath = writtenPath(file);
            }
        } else if (action != null && !TextUtils.isEmpty(action.getLabel())) {
            intent.setType("video/*");
            mediaPath = action.getLabel();
        }

        boolean isFail = false;

        File file = null;

        // mediaPath is null when no source matched or the written PNG turned out empty.
        if (mediaPath == null) {
            isFail = true;
        } else {
            file = new File(mediaPath);
        }

        if (!isFail) {
            try {
                // FileProvider rejects files outside its configured roots with
                // IllegalArgumentException, which routes to the text fallback below.
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(c, file, intent));
            } catch (IllegalArgumentException e) {
                isFail = true;
            }
        }

        // Without a shareable file, fall back to sharing plain text
        if (isFail) {
            intent.putExtra(Intent.EXTRA_TEXT, source.getDescription().buildText(source.getTypeLabel()));
            intent.setType("text/plain");
        }
        return new Pair(c, intent);
    }

    /**
     * length() is 0 for a missing file, so a file deleted after a failed write gives null.
     */
    private static String writtenPath(File file) {
        return file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public static Boolean launchChooser(Pair pair) {
        Context c = (Context) pair.first();
        Intent intent = (Intent) pair.second();
        return IntentUtils2.startActivitySafely(c, Intent.createChooser(intent, c.getString(StringIds.share)));
    }

    public static Uri getShareUri(Context c, File f, Intent i) {
        Uri uri;
        if (SdkVersion.isAtLeastNougat()) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final String authority = c.getApplicationContext().getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(c, authority, f);
        } else {
            uri = Uri.fromFile(f);
        }
        return uri;
    }

    public static File saveResourceAsPng(Context context, int res) {
        clearCache(context);

        // The name is the current time in milliseconds. The check below skips writing only if a
        // non-empty file with that name already exists.
        final String name = System.currentTimeMillis() + ".png";
        String dir = MediaUtils.getShareCacheDir(context);
        File file = new File(dir, name);

        if (!file.exists() || file.length() == 0) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap bitmap = BitmapDecoder.decodeResource(context.getResources(), res);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                // Removing the partial file makes writtenPath return null, which triggers the text
                // fallback.
                file.delete();
            }
        }

        return file;
    }

    public static File saveBitmapAsPng(Context context, Bitmap bitmap) {
        clearCache(context);

        final String name = System.currentTimeMillis() + ".png";
        String dir = MediaUtils.getShareCacheDir(context);
        File file = new File(dir, name);

        if (!file.exists() || file.length() == 0) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                file.delete();
            }
        }

        return file;
    }

    public static Bitmap addWatermark(Context context, Bitmap original) {
        // Bitmaps narrower than 720 pixels are returned unwatermarked, as is the original when the
        // ARGB copy cannot be created.
        if (original == null || original.getWidth() < 720) {
            return original;
        }

        final Bitmap watermark = BitmapDecoder.decodeResource(context.getResources(), ResourceIds.watermark);
        final Bitmap added = BitmapUtil.createArgbBitmap(original.getWidth(), original.getHeight());
        if (added != null) {
            Canvas canvas = new Canvas(added);
            canvas.drawBitmap(original, 0, 0, null);
            // The watermark is drawn at the bottom left. For example, with a 1920 pixel tall
            // image, a 200 pixel watermark and a 30 pixel bottom margin, its top edge sits at y =
            // 1690.
            canvas.drawBitmap(watermark, context.getResources().getDimensionPixelOffset(DimenRes.watermark_margin_left),
                    original.getHeight() - watermark.getHeight() - context.getResources().getDimensionPixelOffset(DimenRes.watermark_margin_bottom), null);
            canvas.save();
            canvas.restore();
            return added;
        } else {
            return original;
        }
    }
}
