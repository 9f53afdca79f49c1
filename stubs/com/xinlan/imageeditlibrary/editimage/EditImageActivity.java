/*
 * Stand-in for the image-edit module (com.xinlan.imageeditlibrary), an unpublished source module.
 * Written from the app's callers: opens the picture at the source uri, lets the user turn it a
 * quarter at a time, undo and redo, and saves it as a JPEG to the output path with RESULT_OK (the
 * caller then reads that file). Back without saving gives RESULT_CANCELED.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public class EditImageActivity extends AppCompatActivity {
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    public static final String IMAGE_IS_EDIT = "image_is_edit";
    private static final int MAX_SIDE = 2048;

    private final Deque<Bitmap> undoStack = new ArrayDeque<>();
    private final Deque<Bitmap> redoStack = new ArrayDeque<>();
    private ImageView mainImage;
    private Bitmap mainBitmap;
    private String outputPath;
    private boolean edited;

    public static void start(Activity context, int themeResId, int orientation, Uri source, String outputPath, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(FILE_PATH, source);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        intent.putExtra(EXTRA_THEME, themeResId);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, -1));
        outputPath = intent.getStringExtra(EXTRA_OUTPUT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actions = new LinearLayout(this);
        actions.addView(button("Rotate", () -> changeMainBitmap(rotated(mainBitmap), true)));
        actions.addView(button("Undo", this::undo));
        actions.addView(button("Redo", this::redo));
        actions.addView(button("Save", this::save));
        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainImage = new ImageView(this);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mainImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Bitmap source = load(intent.getParcelableExtra(FILE_PATH));
        if (source == null) {
            Toast.makeText(this, "Cannot open the picture", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mainBitmap = source;
        mainImage.setImageBitmap(source);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (mainBitmap != null) {
                action.run();
            }
        });
        return button;
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static Bitmap rotated(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Shows {@code bitmap} as the picture; with {@code needPushUndoStack} the old one can be had back by undo. */
    public void changeMainBitmap(Bitmap bitmap, boolean needPushUndoStack) {
        if (bitmap == null || bitmap == mainBitmap) {
            return;
        }
        if (needPushUndoStack && mainBitmap != null) {
            undoStack.push(mainBitmap);
            redoStack.clear();
        }
        mainBitmap = bitmap;
        edited = true;
        mainImage.setImageBitmap(bitmap);
    }

    private void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(mainBitmap);
            changeMainBitmap(undoStack.pop(), false);
        }
    }

    private void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(mainBitmap);
            changeMainBitmap(redoStack.pop(), false);
        }
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "Cannot save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_OUTPUT, outputPath);
        result.putExtra(IMAGE_IS_EDIT, edited);
        setResult(RESULT_OK, result);
        finish();
    }
}
