/*
 * Wires an undo button and a redo button found in root to a BitmapHistory, and shows each button
 * only while the history can step that way. A click moves the history cursor and, when the result
 * is a live bitmap, hands it to the activity as its main bitmap. The listener keeps button
 * visibility in step with every push, undo, redo or clear.
 */
package app.imageedit;

import android.graphics.Bitmap;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import editor.EditImageIds;

public class UndoRedoController implements View.OnClickListener {
    public BitmapHistory history = new BitmapHistory();
    public View undoButton;
    public View redoButton;
    public EditImageActivity activity;
    public View root;

    public UndoRedoController(EditImageActivity activity, View root) {
        this.activity = activity;
        this.root = root;

        undoButton = root.findViewById(EditImageIds.undo);
        redoButton = root.findViewById(EditImageIds.redo);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        updateButtons();


        history.addListener(historyListener);
    }

    public void release() {
        if (null != history) {
            history.removeListener(historyListener);
            // clear recycles every held bitmap, so the activity cannot go on drawing any of them
            // after release.
            history.clear();
        }
    }

    public void redo() {
        Bitmap dst = history.redo();
        if (null != dst && !dst.isRecycled()) {
            activity.changeMainBitmap(dst, false);
        }
    }

    public void pushBitmaps(Bitmap dst, Bitmap src) {
        if (null != dst && !dst.isRecycled()) {
            // dst is pushed first and src second, so src ends up as the current entry and dst sits
            // one undo step behind it.
            history.push(dst);
            history.push(src);
        }
    }

    public void undo() {
        Bitmap dst = history.undo();
        if (null != dst && !dst.isRecycled()) {
            activity.changeMainBitmap(dst, false);
        }
    }


    public BitmapHistory.HistoryListener historyListener = new BitmapHistory.HistoryListener() {
        @Override
        public void onHistoryChanged(BitmapHistory history) {
            updateButtons();
        }
    };

    public void updateButtons() {
        undoButton.setVisibility(history.hasPrevious() ? View.VISIBLE : View.INVISIBLE);
        redoButton.setVisibility(history.hasNext() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == undoButton) {
            undo();
        } else if (v == redoButton) {
            redo();
        }
    }
}
