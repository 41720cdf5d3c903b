/*
 * Handles two click actions selected by kind, casting first and second to the types each needs.
 * Kind 0 handles a tap on a recording row: in selection mode it toggles that row in the adapter's
 * selectedPositions map and leaves selection mode once the map empties, otherwise it passes the
 * recording to the listener. Any other kind clears the saved continue-recording and service
 * preference keys and closes the dialog.
 */
package app.recordings

import android.content.Context
import android.view.View
import app.dialogs.DialogHolder
import com.example.voicerecorder.screens.main.MainActivity
import java.io.File

class RecordingActionClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {

            0 -> {

                val viewHolder = first as RecordingAdapter.RecordingViewHolder
                val adapter = second as RecordingAdapter
                val position = viewHolder.absoluteAdapterPosition
                val recordings = adapter.recordings
                // A tap on an unbound row (position -1) or on a recording whose file is gone from
                // disk is ignored.
                if (position > -1 && position < recordings.size
                    && File(recordings[position].filePath).exists()
                ) {
                    val listener = adapter.listener
                    if (adapter.selectionMode) {
                        val selectedPositions = adapter.selectedPositions
                        if (recordings[position].selected) {
                            recordings[position].selected = false
                            selectedPositions.remove(position)
                        } else {
                            recordings[position].selected = true
                            selectedPositions[position] = recordings[position]
                        }
                        // The count is reported before the empty check, so deselecting the last
                        // item first reports 0 and then clears selection mode.
                        listener.onSelectedCountChanged(selectedPositions.size)
                        // Passes -327 as the change payload, so only this row is rebound through
                        // the adapter's payload handling.
                        adapter.notifyItemChanged(position, -327)
                        if (selectedPositions.isEmpty()) {
                            adapter.clearSelection()
                            listener.onSelectionCleared()
                        }
                    } else {
                        listener.onRecordingClicked(recordings[position])
                    }
                }
            }

            else -> {

                val holder = first as MainActivity.MainHolder
                val dialogBuilder = second as DialogHolder
                /** Clear prefs */
                holder.activity.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).edit().putString("CONTINUE_REC_SP", null).apply()
                val editor = holder.activity.getSharedPreferences("service_preferences", Context.MODE_PRIVATE).edit()
                editor.putBoolean("emergency_boolean", false)
                editor.putString("rec_id", null)
                editor.putString("ep_file_path", null)
                editor.putString("ep_format", null)
                editor.putString("ep_at", null)
                editor.putString("ep_br", null)
                editor.putString("ep_sr", null)
                editor.putString("backUp_file_path", null)
                editor.apply()
                dialogBuilder.dialog.dismiss()
            }
        }
    }

}
