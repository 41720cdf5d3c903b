/*
 * Routes a click, by kind, to one of four actions: the share action of a row options menu, a call
 * into N_2, stepping the editor's right trim handle one bar later, and toggling select-all in the
 * main screen's recordings list. The trim branch pushes a snapshot of both handles onto the wave
 * form's undo stack before it changes anything, then redraws and reports the new end time. The
 * select-all branch fills or empties the adapter's selectedPositions map and updates the main
 * activity's selection header to match.
 */
package app.dialogs2

import android.os.Handler
import android.os.Looper
import android.view.View
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.vungle.ads.N_2

class SelectionClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                optionsMenu.actions.onShare()
                optionsMenu.dialog.dismiss()
            }

            1 -> {
                N_2.e(target as N_2, view)
            }

            2 -> {
                val editorActivity = target as EditorActivity
                val waveForm: WaveFormView = editorActivity.binding.waveForm

                val rightHandle: WaveFormMarker = waveForm.rightHandle
                val currentRightIndex: Int = rightHandle.index
                val nextIndex: Int = currentRightIndex + 1

                // nextIndex must be a valid bar. With 10 bars, a handle on bar 8 moves to 9, while
                // one on bar 9 would need bar 10, so the click does nothing. Moving right only
                // widens the range, so the left handle is not consulted.
                if (waveForm.bars.size > nextIndex) {
                    val leftHandle: WaveFormMarker = waveForm.leftHandle

                    // The snapshot copies the index and x of both handles before the move, so an
                    // undo puts both back together.
                    val edit = WaveFormEdit(
                        WaveFormMarker().apply {
                            x = leftHandle.x
                            index = leftHandle.index
                        },
                        WaveFormMarker().apply {
                            x = rightHandle.x
                            index = rightHandle.index
                        }
                    )


                    waveForm.history.undoStack.push(edit)

                    // The saved edit can now be undone

                    waveForm.listener?.onUndoEnabled()
                    // Move right handle
                    rightHandle.index = nextIndex
                    val bounds = waveForm.bars[nextIndex].rect
                    // x is set after the index, at the middle of the new bar's rectangle.
                    rightHandle.x = (bounds.left + bounds.right) / 2

                    // Refresh view
                    waveForm.invalidate()

                    // Reports the sample time of the new bar, not the pixel position.
                    waveForm.listener?.onEndChanged(waveForm.amplitudes[nextIndex].duration)
                }
            }

            else -> {

                val mainActivity = target as MainActivity
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.scheduleClickReset(Handler(Looper.getMainLooper()), 500L)

                    val playerFragment = mainActivity.playerFragment

                    val recyclerAdapter = playerFragment.recyclerAdapter
                    // Without an adapter the click only takes the guard.
                    if (recyclerAdapter != null) {
                        // selectAllActive decides the direction: a tap after select-all deselects
                        // everything and leaves selection mode.
                        if (recyclerAdapter.selectAllActive) {
                            recyclerAdapter.deselectAll()
                            recyclerAdapter.clearSelection()

                            playerFragment.parentActivity.resetSelectionMode()
                            playerFragment.parentActivity.updateHeader()
                            playerFragment.onSelectionCleared()
                        } else {
                            // The map is emptied first so rows already picked one by one are not
                            // counted twice. Afterwards each key is a position and each value is
                            // its recording.
                            recyclerAdapter.selectedPositions.clear()

                            for (i: Int in 0..<recyclerAdapter.recordings.size) {

                                recyclerAdapter.recordings[i].isSelected = true
                                recyclerAdapter.selectedPositions
                                    .put(i, recyclerAdapter.recordings[i])

                                // Passing a payload makes RecyclerView call the payload-aware bind
                                // for each row, so a row can update in place instead of being
                                // fully rebound.
                                recyclerAdapter.notifyItemChanged(i, -327)
                            }

                            // This is set after the loop so that the next tap takes the deselect
                            // branch.
                            recyclerAdapter.selectAllActive = true

                            // The header is the count, a space and the selected string; e.g. 7
                            // recordings give 7 followed by that string.
                            val title =
                                recyclerAdapter.selectedPositions.size
                                    .toString() + " " + playerFragment.getString(
                                    R.string.selected
                                )
                            val parentActivity = playerFragment.parentActivity

                            val selectIcon = parentActivity.binding.selectIcon

                            selectIcon.setImageResource(R.drawable.uiii)


                            val selectionText = parentActivity.binding.selectionText
                            selectionText.text = title
                        }
                    }

                }
            }

        }
    }
}
