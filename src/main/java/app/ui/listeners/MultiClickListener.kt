/*
 * Routes one click handler to three unrelated actions chosen by id, and casts the activity to a
 * different type for each id, so the id must match the host activity or the cast fails. Id 0
 * nudges the editor's left selection handle one bar to the right. Id 1 asks for confirmation
 * before moving the selected recordings to trash. Any other id tracks a purchase attempt and
 * refreshes the premium status.
 */
package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import clicklisteners.DeleteDialog
import app.playfragment.callbacks.TrashMoveListener
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import kotlinx.coroutines.launch
import java.util.HashMap

class MultiClickListener(
    private val activity: AppCompatActivity,
    private val id: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            // This branch does not check ClickGuard, so every tap moves the handle.
            0 -> {
                (activity as EditorActivity).run {
                    val waveForm = binding.waveForm
                    val leftMarker = waveForm.leftHandle
                    val indexPlusOne = leftMarker.index + 1
                    val rightMarker = waveForm.rightHandle
                    // The move happens only if the new left index stays at least two below the
                    // right one. With left 3 and right 6, the check is 4 < 5, so left becomes 4.
                    // With left 4 and right 6, the check is 5 < 5, so nothing happens.
                    if (indexPlusOne < rightMarker.index - 1) {
                        // The handles as they are before the move are copied into an undo entry
                        // before the live left handle changes.
                        val newLeft = WaveFormMarker().apply {
                            position = leftMarker.position
                            index = leftMarker.index
                        }
                        val newRight = WaveFormMarker().apply {
                            position = rightMarker.position
                            index = rightMarker.index
                        }
                        waveForm.history.undoStack.push(WaveFormEdit(left = newLeft, right = newRight))
                        waveForm.listener?.onUndoAvailable()
                        leftMarker.index = indexPlusOne
                        leftMarker.position = (waveForm.bars[indexPlusOne].bounds.left + waveForm
                            .bars[indexPlusOne].bounds.right) / 2
                        waveForm.invalidate()
                        // The reported start is read from amplitudes at the same index as the bar,
                        // so bars and amplitudes are treated as index-aligned.
                        waveForm.listener?.onStartChanged(
                            waveForm.amplitudes[indexPlusOne].duration
                        )
                    }
                }
            }
            1 -> {
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayedClick(500L)
                    val playFragment = (activity as MainActivity).playerFragment
                    val recyclerAdapter = playFragment.recyclerAdapter
                    val selectedPositions: HashMap<Int, MyRecording> = recyclerAdapter.selectedPositions

                    if (selectedPositions.isNotEmpty()) {
                        val trashMoveListener = TrashMoveListener(playFragment, selectedPositions)
                        // With a single selection the map holds one entry, so keys.first() picks
                        // that recording, and a null name falls back to a fixed default.
                        val message = if (selectedPositions.size > 1) {
                            playFragment.getString(R.string.delete_message_multi, selectedPositions.size)
                        } else {
                            playFragment.getString(
                                R.string.delete_message_single,
                                (selectedPositions[selectedPositions.keys.first()]?.name ?: "recording_01")
                            )
                        }
                        DeleteDialog(
                            playFragment.requireContext(),
                            playFragment.layoutInflater,
                            message,
                            trashMoveListener,
                        ).show()
                    }
                }
            }
            else -> {
                (activity as RelaunchPremiumActivity).apply {
                    // Nothing happens when offering is null. Otherwise the sku is tracked with
                    // source, and the status refresh runs in the activity's lifecycle scope.
                    offering?.let {
                        premiumHelper.analytics.track(source, it.sku())
                        lifecycleScope.launch { refreshPremiumStatus() }
                    }
                }
            }
        }
    }
}
