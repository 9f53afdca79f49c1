/*
 * Lets the user crop one image to an output size and returns the cropped copy to the caller. A
 * caller opens it through start, which packs the media file and optional CropParams into the
 * intent. onThemeReady reads them back, uses the image's own pixel size for any zero dimension,
 * and loads a thumbnail into the CropImageView. The crop menu action asks the view to write the
 * crop into the cache directory. The view's save callback then sets RESULT_OK with a copy of the
 * media file that points at the saved file, and closes the screen.
 */
package com.zenrimex.cyvabex.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.view.CropImageView;

import app.image.ImageLoader;

import res.LayoutIds;
import app.res.MenuRes;
import app.res.StringIds;
import app.res.ViewIds;

import app.system.AppUtils;
import app.system.BitmapUtil;

import java.io.File;
import java.util.Objects;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnBitmapSaveCompleteListener {
    /**
     * The extras use the keys "media" and "params", which onThemeReady reads back. The result
     * reaches the caller's onActivityResult under requestCode.
     */
    public static void start(final Activity activity, final int requestCode, final MediaFile mediaFile, final CropParams params) {
        final Intent intent = new Intent();
        intent.setClass(activity, ImageCropActivity.class);
        intent.putExtra("media", mediaFile);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requested output size in pixels, where a zero width or height means the image's own size for
     * that side. It is parcelled as two ints, width then height, and the Parcel constructor reads
     * them back in the same order.
     */
    public static class CropParams implements Parcelable {
        public int width;
        public int height;

        public CropParams() {

        }

        public int getWidth() {
            return width;
        }

        /**
         * The setters return this so calls can chain, e.g. new
         * CropParams().withWidth(200).withHeight(200).
         */
        public CropParams withHeight(int val) {
            height = val;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public CropParams withWidth(int val) {
            width = val;
            return this;
        }

        public static final Creator<CropParams> CREATOR = new Creator<CropParams>() {
            @Override
            public CropParams createFromParcel(Parcel source) {
                return new CropParams(source);
            }

            @Override
            public CropParams[] newArray(int size) {
                return new CropParams[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public CropParams(Parcel in) {
            width = in.readInt();
            height = in.readInt();
        }
    }

    public CropImageView cropView;

    public MediaFile mediaFile;
    /**
     * The final output size passed to saveCroppedBitmap; both values are set once in onThemeReady.
     */
    public int outputWidth;
    public int outputHeight;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_image_crop;
    }

    @Override
    public String getTitleText() {
        return getString(StringIds.image);
    }

    @Override
    public void onThemeReady(@Nullable final Bundle savedState) {
        super.onThemeReady(savedState);
        cropView = findViewById(ViewIds.crop_image);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // onDestroy clears this listener again, so the view keeps no reference to a finished
        // activity.
        cropView.setOnBitmapSaveCompleteListener(this);
        mediaFile = getIntent().getParcelableExtra("media");
        // A missing "media" extra fails here with NullPointerException, before getUri is reached.
        Objects.requireNonNull(mediaFile);

        // size[0] is used below as the width and size[1] as the height.
        final int[] size = BitmapUtil.getImageSize(mediaFile.getUri().getPath());
        final BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = BitmapUtil.calculateSampleSize(size[0], size[1], AppUtils.getPrimarySize(this), AppUtils.getSecondarySize(this));
        op.inJustDecodeBounds = false;

        final CropParams params = getIntent().getParcelableExtra("params");
        if (params != null) {
            outputWidth = params.getWidth();
            outputHeight = params.getHeight();
        }
        // Each side falls back on its own. For example, params of 0x300 on a 1200x900 image give
        // an output of 1200x300.
        if (outputWidth == 0) {
            outputWidth = size[0];
        }
        if (outputHeight == 0) {
            outputHeight = size[1];
        }
        // The crop view gets a thumbnail at the grid cell size MediaAdapter.thumbnailSize on both
        // sides, not the full image.
        ImageLoader.loadThumbnail(mediaFile.getUri(), MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize, cropView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_image_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        cropView.setOnBitmapSaveCompleteListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save runs inside the view, and its completion arrives in onBitmapSaved. The call
        // still falls through to the base class, which handles the home button.
        if (item.getItemId() == ViewIds.action_crop) {
            cropView.saveCroppedBitmap(getCacheDir(), outputWidth, outputHeight, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBitmapSaved(final File uri) {
        Intent data = new Intent();
        data.putExtra("media", mediaFile.copyWithUri(Uri.fromFile(uri).toString()));
        setResultWithTrack(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBitmapSaveFailed(final File uri) {

    }

    @Override
    public String getTrackFrom() {
        return "imageCrop";
    }

    @Override
    public String getLogTag() {
        return "ImageCropActivity";
    }
}
