/*
 * Declares callbacks for editing an ordered list of steps. They cover adding, removing, moving and
 * clearing steps, undo and redo queries, transforms, and saving or restoring state through
 * DoodleDelegateData snapshots.
 */
package app.call.ladder;

import android.graphics.Matrix;

public interface SequenceListener {

    void notifyDialogDismissed();

    void setFaceEnabled(boolean isRecording);

    void commitPending();

    void setEditable(boolean isEditable);

    boolean canUndo();

    boolean canRedo();

    void addEventStep(String expand, String action);

    void addNoteStep(String expand, String action);

    void applyTransform(float scale, float captionScale, Matrix matrix);

    void removeStep(int stepIndex);

    void addStep(SequenceStep step);

    void clearSteps();

    void clearAll();

    void restoreSnapshot(DoodleDelegateData snapshot);

    void toggleLayer();

    void moveStep(int index, float dx, int unused);

    void setColor(int stepIndex);

    void scrollToStep(int i);

    void resetSteps();

    DoodleDelegateData takeSnapshot();
}
