package app.call.ladder

import android.graphics.Matrix

/**
 * Every listener method is a no-op, so subclasses override only the ones they need.
 */
abstract class DoodleListenerAdapter : SequenceListener {

    override fun setColor(index: Int) {

    }

    override fun notifyDialogDismissed() {

    }

    override fun clearAll() {

    }

    override fun scrollToStep(index: Int) {

    }

    override fun addNoteStep(name: String, value: String) {

    }

    override fun restoreSnapshot(doodleDelegateData: DoodleDelegateData) {

    }

    override fun setFaceEnabled(recording: Boolean) {

    }

    /**
     * Reports false so that nothing offers undo unless a subclass overrides this.
     */
    override fun canUndo(): Boolean {
        return false
    }

    override fun toggleLayer() {

    }

    override fun applyTransform(scale: Float, rotate: Float, matrix: Matrix?) {

    }

    override fun setEditable(editable: Boolean) {

    }

    override fun addStep(doodleData: SequenceStep) {

    }

    override fun commitPending() {

    }

    /**
     * Reports false so that nothing offers redo unless a subclass overrides this.
     */
    override fun canRedo(): Boolean {
        return false
    }

    override fun moveStep(stepId: Int, progress: Float, action: Int) {
    }

    override fun removeStep(index: Int) {

    }

    override fun resetSteps() {

    }

    override fun addEventStep(name: String, value: String) {

    }

    override fun clearSteps() {

    }

}
