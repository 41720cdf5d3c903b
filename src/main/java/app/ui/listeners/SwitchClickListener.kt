/*
 * Routes one click handler to three actions chosen by id, casting the activity to the type each
 * branch needs. Id 0 redoes the last undone selection change on the editor's waveform, mirroring
 * the undo listener with the stacks swapped. Id 1 opens the sort dialog on the main screen, and
 * any other id finishes the activity. Ids 0 and 1 are ignored while ClickGuard.locked is set; each
 * of them sets the flag and passes a delay to postDelayedClick.
 */
package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.analytics.logEvent
import app.dialogs2.SortFilterDialog
import app.recordings.postDelayedClick
import app.provider.PackageNameProvider as SortSelectionCallback
import app.utils.ClickGuard
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity

class SwitchClickListener(
    private val activity: AppCompatActivity,
    private val id: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    val handler = Handler(Looper.getMainLooper())
                    val clickDelay = 300L
                    handler.postDelayedClick(clickDelay)
                    val waveForm = (activity as EditorActivity).binding.waveForm
                    val redoStack = waveForm.history.redoStack
                    // An empty redo stack leaves the handles untouched, but the availability
                    // updates below still run.
                    val lastEdit = if (redoStack.isNotEmpty()) {
                        redoStack.pop()
                    } else null
                    val undoStack = waveForm.history.undoStack
                    if (lastEdit != null) {
                        //save current edit to the undo stack
                        val leftMarker = waveForm.leftHandle
                        val rightMarker = waveForm.rightHandle
                        // Copies rather than references are pushed because the live handles are
                        // reassigned a few lines later, and the undo entry must keep the old
                        // selection.
                        val newLeft = WaveFormMarker().apply {
                            position = leftMarker.position
                            index = leftMarker.index
                        }
                        val newRight = WaveFormMarker().apply {
                            position = rightMarker.position
                            index = rightMarker.index
                        }
                        undoStack.push(
                            WaveFormEdit(
                                left = newLeft,
                                right = newRight,
                            )
                        )
                        val bars = waveForm.bars
                        // The restored position is the centre of the stored bar, recomputed from
                        // its current bounds; the stored position is not read.
                        leftMarker.position =
                            (bars[lastEdit.left.index].bounds.left + bars[lastEdit.left.index]
                                .bounds.right) / 2
                        leftMarker.index = lastEdit.left.index
                        rightMarker.position =
                            (bars[lastEdit.right.index].bounds.left + bars[lastEdit.right.index].
                            bounds.right) / 2
                        rightMarker.index = lastEdit.right.index
                        waveForm.invalidate()
                        waveForm.listener?.onSelectionRestored(
                            bars[lastEdit.left.index].time,
                            bars[lastEdit.right.index].time
                        )
                    }
                    // Both stacks are reported after every accepted click, so the undo and redo
                    // buttons reflect the state after the pop and push.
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
            1 -> {
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayedClick(500L)
                    val mainActivity = activity as MainActivity
                    // The dialog opens only when the pager shows page 1, and the fragment keeps a
                    // reference to it in sortDialog.
                    if (mainActivity.binding.viewPager.currentItem == 1) {
                        val playerFragment = mainActivity.playerFragment
                        val layoutInflater = mainActivity.layoutInflater
                        val sortDialog = SortFilterDialog(mainActivity, layoutInflater, SortSelectionCallback(playerFragment))
                        playerFragment.sortDialog = sortDialog
                        sortDialog.dialog.show()
                    }
                    // The analytics event is logged whichever page the pager shows.
                    mainActivity.logEvent("Sort", "Listen sort trash press")
                }
            }
            else -> {
                // No cast is needed here, so this branch works with any AppCompatActivity.
                activity.finish()
            }
        }
    }
}
