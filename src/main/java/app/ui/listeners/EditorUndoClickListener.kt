/*
 * Undoes the last selection change on the editor's waveform. The top undo entry is popped, a copy
 * of the current left and right handles is pushed to the redo stack, and the handles jump to the
 * bars recorded in the popped entry. Afterwards the listener is told whether each stack still has
 * entries. Clicks that arrive while ClickGuard.locked is set do nothing.
 */
package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import com.example.voicerecorder.screens.editor.EditorActivity

class EditorUndoClickListener(private val activity: EditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!ClickGuard.locked) {
            ClickGuard.locked = true

            val handler = Handler(Looper.getMainLooper())
            val clickDelay = 300L
            handler.postDelayedClick(clickDelay)

            val waveForm = activity.binding.waveForm
            val undoStack = waveForm.history.undoStack
            val redoStack = waveForm.history.redoStack
            val lastEdit = if (undoStack.isNotEmpty()) {
                undoStack.pop()
            } else null

            if (lastEdit != null) {
                //save current edit to the redo stack
                val leftMarker = waveForm.leftHandle
                val rightMarker = waveForm.rightHandle
                // Fresh marker copies are needed because leftMarker and rightMarker are changed
                // below. Pushing the handles themselves would leave the redo entry following the
                // live selection.
                val newLeft = WaveFormMarker().apply {
                    position = leftMarker.position
                    index = leftMarker.index
                }
                val newRight = WaveFormMarker().apply {
                    position = rightMarker.position
                    index = rightMarker.index
                }
                redoStack.push(WaveFormEdit(left = newLeft, right = newRight))

                val bars = waveForm.bars
                // Only the stored index is used, and the position is recomputed as the centre of
                // that bar; for example, bounds 40..60 give 50.
                leftMarker.position = (bars[lastEdit.left.index].bounds.left + bars[lastEdit.left.index].bounds.right) / 2
                leftMarker.index = lastEdit.left.index
                rightMarker.position = (bars[lastEdit.right.index].bounds.left + bars[lastEdit.right.index].bounds.right) / 2
                rightMarker.index = lastEdit.right.index
                waveForm.invalidate()
                waveForm.listener?.onSelectionRestored(
                    bars[lastEdit.left.index].time,
                    bars[lastEdit.right.index].time
                )
            }

            // Both availability checks run even when nothing was popped, so the buttons are
            // refreshed on every accepted click.
            if (undoStack.size > 0) {
                waveForm.listener?.onUndoAvailable()
            } else {
                waveForm.listener?.onUndoUnavailable()
            }

            if (redoStack.size > 0) {
                waveForm.listener?.onRedoAvailable()
            } else {
                waveForm.listener?.onRedoUnavailable()
            }
        }
    }
}
