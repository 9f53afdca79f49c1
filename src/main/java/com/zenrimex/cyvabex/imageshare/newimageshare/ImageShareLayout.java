/*
 * Full-screen viewer for one media image, with save, download and dismiss controls that can be
 * toggled and that report to an ImageShareListener. loadMedia sizes the media for the screen,
 * loads it as a bitmap and shows it. It then writes the bitmap to JPEG files and passes each
 * file's name and path to the listener. Taps on the image or the container notify onTap and toggle
 * the controls. restoreImage and release flip the released flag and the container's drawing cache,
 * and release also clears the image and shows the loading text again.
 */
package com.zenrimex.cyvabex.imageshare.newimageshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.cyvabex.view.TouchImageView;

import account.BitmapLoader;
import account.NetworkTransformers;
import account.TripleHolder;

import java.io.File;

import res.LayoutIds;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.system.BitmapUtil;
import system.TouchFeedback;

import recyclerview.insets.WindowInsetsHelper;

import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.MediaUtils;

public class ImageShareLayout extends RelativeLayout implements View.OnClickListener {

    public View container;
    public TouchImageView imageView;
    public TextView titleText;
    public ImageView downloadButton;
    public ImageView saveButton;
    public ImageView dismissButton;
    public View overlay;
    public boolean controlsVisible;

    public boolean released;

    public Bitmap bitmap;

    public ImageShareListener listener;


    public ImageShareLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ImageShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public static TripleHolder saveBitmapToFiles(Bitmap bitmap) {
        final File fullSizeFile = MediaUtils.createTempImageFile();
        // Written at JPEG quality 80 to a new temp file.
        BitmapUtil.saveBitmapAsJpeg(bitmap, fullSizeFile.getAbsolutePath(), 80);

        // a separate thumbnail is only written when the full image exceeds 20 KB
        final File thumbnailFile;
        if (fullSizeFile.length() > 20 * 1024) {
            thumbnailFile = MediaUtils.createTempImageFile();
            // The thumbnail is bounded to 160 by 160 and a 20 KB target.
            BitmapUtil.saveJpegToFile(bitmap, thumbnailFile, 160, 160, 20 * 1024);
        } else {
            thumbnailFile = null;
        }
        // The holder's first item is the full-size file and its second is the thumbnail, or null
        // when none was written.
        return new TripleHolder(fullSizeFile, thumbnailFile);
    }

    public static ObservableSource compressBitmapAsync(final Bitmap bitmap) {
        // Wrapping the write in map delays it until subscription, so it runs on the schedulers set
        // by ioToMainTransformer rather than on the calling thread.
        return Observable.just(bitmap)
                .map(file -> {
                    return saveBitmapToFiles(bitmap);
                })
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    private boolean hasStoragePermissionA() {
        return DensityUtils.hasStoragePermission(getContext());
    }

    private boolean hasStoragePermissionB() {
        return DensityUtils.hasStoragePermission(getContext());
    }

    private boolean hasStoragePermissionC() {
        return DensityUtils.hasStoragePermission(getContext());
    }

    private boolean hasShareListener(MediaFile item) {
        return listener != null;
    }

    /**
     * Builds the holder (uri, target width, target height) that loadSizedImage reads back by
     * position.
     */
    private TripleHolder prepareSizedItem(MediaFile item) {
        final int[] computed;

        // rotated media swap width and height
        if (item.getRotation() == 90 || item.getRotation() == 270) {
            // A 1080 by 1920 media with rotation 90 goes in as 1920 by 1080, so the target matches
            // the orientation it is shown in.
            computed = BitmapUtil.computeTargetSize(getContext(), item.getHeight(), item.getWidth());
        } else {
            computed = BitmapUtil.computeTargetSize(getContext(), item.getWidth(), item.getHeight());
        }
        return new TripleHolder(item.getUri(), computed[0], computed[1]);
    }

    private ObservableSource loadSizedImage(TripleHolder sized) {
        return BitmapLoader.loadBitmap(getContext(), (Uri) sized.getFirst(), (Integer) sized.getSecond(), (Integer) sized.getThird());
    }

    private void notifyFiles(TripleHolder files) {
        // The thumbnail, when present, is reported before the full-size file.
        if (files.getSecond() != null) {
            listener.onFileReady(((File) files.getSecond()).getName(), ((File) files.getSecond()).getAbsolutePath());
        }
        listener.onFileReady(((File) files.getFirst()).getName(), ((File) files.getFirst()).getAbsolutePath());
    }


    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.layout_image_share, this, true);

        container = findViewById(ViewIds.container);
        imageView = (TouchImageView) findViewById(ViewIds.iv_share_image);
        titleText = (TextView) findViewById(ViewIds.tv_loading);
        downloadButton = (ImageView) findViewById(ViewIds.iv_download);
        saveButton = (ImageView) findViewById(ViewIds.iv_save);
        dismissButton = (ImageView) findViewById(ViewIds.iv_dismiss);
        overlay = findViewById(ViewIds.overlay);
        overlay.setOnTouchListener(new TouchFeedback.ActionThrottle(context, this::hasStoragePermissionA, 2));
        downloadButton.setOnTouchListener(new TouchFeedback.PressThrottle(context, this::hasStoragePermissionB, 2));
        dismissButton.setOnTouchListener(new TouchFeedback.PressThrottle(context, this::hasStoragePermissionC, 2));
        // The overlay gets a rounded background in the overlay color, passed as both color
        // arguments.
        int mask = ContextCompat.getColor(getContext(), ResourceIdsSecondary.overlay_background);
        BackgroundUtils.setRoundedBackground(overlay, mask, mask);

        downloadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        container.setOnClickListener(this);
        imageView.setOnClickListener(this);

        titleText.setText(getContext().getString(StringIds.loading).concat("..."));

        // A new layout starts released, so the first restoreImage clears the flag.
        released = true;

        WindowInsetsHelper.applyPadding(findViewById(ViewIds.content_root),
                true, true, true, false);
    }

    public boolean isReleased() {
        return released;
    }

    public final void hideLoadingText() {
        titleText.setVisibility(View.INVISIBLE);
    }

    public final void showLoadingText() {
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.iv_save) {
            if (listener != null) {
                listener.onSave();
            }
        } else if (id == ViewIds.iv_dismiss) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else if (id == ViewIds.iv_download) {
            if (listener != null) {
                listener.onDownload();
            }
        } else if (id == ViewIds.iv_share_image || id == ViewIds.container) {
            // The listener is told first, and then the controls flip between shown and hidden.
            if (listener != null) {
                listener.onTap();
            }
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    public void showControls() {
        controlsVisible = true;

        overlay.setVisibility(VISIBLE);
        downloadButton.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
        dismissButton.setVisibility(VISIBLE);
    }

    public final void clearImage() {
        imageView.setImageBitmap(null);
        showLoadingText();
    }

    public void hideControls() {
        controlsVisible = false;

        overlay.setVisibility(INVISIBLE);
        downloadButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(INVISIBLE);
        dismissButton.setVisibility(INVISIBLE);
    }

    /**
     * Returns the last bitmap given to setImageBitmap; clearImage empties the view but leaves this
     * field as it is.
     */
    public Bitmap getDrawableCache() {
        return bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // Zoom is reset so a new image doesn't inherit the previous one's pan and scale; the
        // controls then start hidden and the loading text goes away.
        imageView.resetZoom();

        hideControls();
        hideLoadingText();
    }

    public void setImageShareListener(ImageShareListener listener) {
        this.listener = listener;
    }

    public interface ImageShareListener {

        void onTap();

        void onSave();

        void onDownload();

        void onDismiss();

        void onFileReady(String fileName, String fullName);
    }

    public void loadMedia(MediaFile file) {
        Observable.just(file)
                .filter(this::hasShareListener)
                .map(this::prepareSizedItem)
                .flatMap(this::loadSizedImage)
                .compose(NetworkTransformers.ioToMainTransformer())
                .doOnError(e -> hideLoadingText())
                .onErrorResumeWith(Observable.empty())
                .doOnNext(bm -> setImageBitmap((Bitmap) bm))
                .flatMap(bm -> compressBitmapAsync((Bitmap) bm))
                .doOnNext(files -> notifyFiles((TripleHolder) files))
                .subscribe();
    }

    public void restoreImage() {
        if (isReleased()) {
            released = false;
        }

        showControls();
        // The drawing cache stays on while the image is restored; release turns it off.
        container.setDrawingCacheEnabled(true);
    }


    public void release() {
        // Clearing runs once per restore; a second release only turns the drawing cache off again.
        if (!isReleased()) {
            clearImage();
            released = true;
        }
        container.setDrawingCacheEnabled(false);
    }
}
