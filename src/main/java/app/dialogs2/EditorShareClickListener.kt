/*
 * Routes one click to one of three actions, chosen by the kind passed at construction. Kind 0 runs
 * the edit action of a row options menu, kind 1 moves the editor's left trim handle one bar
 * earlier, and any other kind shares the recordings selected in the main screen's list. The target
 * is stored as Any and cast in each branch, so whoever builds the listener decides which target
 * goes with which kind. The trim branch records an undo snapshot before it changes the handle, and
 * the share branch clears the list selection once it has run.
 */
package app.dialogs2

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.premiumhelper.util.ChooserReceiver
import java.io.File

/**
 * A target whose type does not match its kind fails with a ClassCastException on the first click,
 * not at construction.
 */
class EditorShareClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                // The edit action runs before the menu is dismissed.
                optionsMenu.actions.onEdit()
                optionsMenu.dialog.dismiss()
            }

            1 -> {
                // Step the left trim handle one bar to the left
                val editorActivity = target as EditorActivity


                val waveForm: WaveFormView = editorActivity.binding.waveForm
                val left: WaveFormMarker = waveForm.leftHandle
                val currentLeftIndex: Int = left.index
                val newLeftIndex: Int = currentLeftIndex - 1
                // Bar 0 is the first bar. From index 0 the step would give -1, so the click does
                // nothing; from index 5 the handle moves to bar 4.
                if (newLeftIndex >= 0) {
                    val right: WaveFormMarker = waveForm.rightHandle
                    // The snapshot copies both handles as they were before the move, so an undo
                    // restores the index and x of both markers together.
                    val edit = WaveFormEdit(
                        WaveFormMarker().apply {
                            x = left.x
                            index = currentLeftIndex
                        },
                        WaveFormMarker().apply {
                            x = right.x
                            index = right.index
                        }
                    )
                    waveForm.history.undoStack.push(edit)


                    // The saved edit can now be undone.
                    waveForm.listener?.onUndoEnabled()

                    // The index is set before x because x is taken from the bar at the new index:
                    // the handle goes to the horizontal middle of that bar, e.g. bounds 40..50
                    // give x 45.
                    left.index = newLeftIndex
                    val bounds = waveForm.bars[newLeftIndex].bounds
                    left.x = (bounds.left + bounds.right) / 2

                    waveForm.invalidate()

                    // Reports the sample time of the new bar, not the handle's pixel position.
                    waveForm.listener?.onStartChanged(waveForm.amplitudes[newLeftIndex].duration)
                }

            }

            else -> {
                val mainActivity = target as MainActivity
                // Taps made while ClickGuard.locked is true are ignored. The lock is set before
                // ValidatorHelper.scheduleClickReset is given a main-looper handler and a 500 ms
                // delay.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.scheduleClickReset(Handler(Looper.getMainLooper()), 500L)

                    val playerFragment = mainActivity.playerFragment
                    val adapter = playerFragment.recyclerAdapter

                    // The !! throws if the fragment has no adapter. Outside selection mode the
                    // click does nothing and the selection is left alone.
                    if (adapter!!.isSelectionMode) {
                        val selected: MutableList<MyRecording?> =
                            ArrayList<MyRecording?>(adapter.selectedPositions.size)
                        val entryIterator: MutableIterator<*> =
                            adapter.selectedPositions.entries.iterator()

                        // Recordings are gathered in the map's iteration order, so the share order
                        // follows selectedPositions rather than the order of the rows on screen.
                        while (entryIterator.hasNext()) {
                            val it = entryIterator.next() as MutableMap.MutableEntry<*, *>
                            selected.add(it.value as MyRecording?)
                        }

                        if (!selected.isEmpty()) {

                            val repo = playerFragment.viewModel.repository
                            val context = repo.context
                            if (!selected.isEmpty()) {
                                val uris = java.util.ArrayList<android.net.Uri>()
                                val recordingIterator: Iterator<*> = selected.iterator()

                                while (recordingIterator.hasNext()) {
                                    val selectedRecording = recordingIterator.next() as MyRecording
                                    // FileProvider.getUriForFile throws IllegalArgumentException
                                    // when a file lies outside the paths configured for that
                                    // authority. So every recording path must fall under one of
                                    // them, and the authority string must match the provider
                                    // declared in the manifest.
                                    uris.add(
                                        FileProvider.getUriForFile(
                                            context,
                                            "com.example.voicerecorder",
                                            File(selectedRecording.filePath)
                                        )
                                    )
                                }

                                val shareIntent = Intent(
                                    Intent.ACTION_SEND_MULTIPLE
                                ).apply {
                                    type = "audio/*"
                                    putParcelableArrayListExtra(
                                        Intent.EXTRA_STREAM,
                                        uris
                                    )
                                }


                                val chooserTitle =
                                    context.getString(R.string.custom_share_chooser)


                                // From Android 12 a PendingIntent must state its mutability. It is
                                // mutable here because the chooser writes the chosen component
                                // into this broadcast intent before it is sent to ChooserReceiver.
                                val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                } else PendingIntent.FLAG_UPDATE_CURRENT

                                // Request code 0 with FLAG_UPDATE_CURRENT means every share reuses
                                // one PendingIntent and updates its extras instead of creating a
                                // new one.
                                val pendingIntent = PendingIntent.getBroadcast(
                                    context,
                                    0,
                                    Intent(context, ChooserReceiver::class.java),
                                    pendingIntentFlags
                                )

                                val chooser = Intent.createChooser(
                                    shareIntent,
                                    chooserTitle,
                                    pendingIntent.intentSender
                                )

                                // The chooser is started from the repository's context, not from
                                // the activity.
                                context.startActivity(chooser)
                            }
                        }

                        // These three calls run whenever selection mode was on, even if nothing
                        // was selected and nothing was shared. The screen therefore always leaves
                        // selection mode after this click.
                        adapter.clearSelection()
                        playerFragment.parentActivity.resetSelectionMode()
                        playerFragment.parentActivity.updateHeader()
                    }
                }

            }
        }
    }
}
