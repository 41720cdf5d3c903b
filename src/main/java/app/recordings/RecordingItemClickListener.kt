/*
 * Handles two click actions selected by kind. Kind 0, attached to a recording row, marks that row
 * as the adapter's active recording and, outside selection mode, reports it to the listener as
 * selected. Any other kind starts RecorderActivity in emergency-recording mode when a microphone
 * exists and no required permission is missing, shows a permissions dialog otherwise, and closes
 * the dialog either way.
 */
package app.recordings

import android.content.Intent
import android.util.Log
import android.view.View
import app.analytics.getMissingPermissions
import app.analytics.showInfoDialog
import app.dialogs.DialogHolder
import app.recording.viewmodel.RecordingViewModel
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import java.io.File

class RecordingItemClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {

            0 -> {

                val adapter = first as RecordingAdapter
                val holder = second as RecordingAdapter.RecordingViewHolder
                val recordings = adapter.recordings
                // getOrNull yields null for -1 or any stale index, so the row acts only when its
                // recording exists and its file is still on disk.
                if (recordings.getOrNull(holder.absoluteAdapterPosition)?.let { File(it.filePath).exists() } == true) {
                    val position = holder.absoluteAdapterPosition
                    if (position > -1 && position < recordings.size) {
                        if (!adapter.selectionMode) {
                            val recording = recordings[position]
                            val listener = adapter.listener
                            listener.onRecordingSelected(recording)
                        }
                        // These run in selection mode too, so pendingDeletePosition and
                        // activeRecording always track the last tapped row.
                        adapter.pendingDeletePosition = position
                        adapter.activeRecording = recordings[adapter.pendingDeletePosition]
                        Log.d("POSITION", position.toString() + "")
                        Log.d("POSITION", adapter.pendingDeletePosition.toString() + "")
                    }
                }
            }

            else -> {

                val holder = first as MainActivity.MainHolder
                val dialogBuilder = second as DialogHolder
                val activity = holder.activity
                if (RecordingViewModel.hasMicrophone(activity) && getMissingPermissions(activity).isEmpty()){
                    val intent = Intent(activity, RecorderActivity::class.java)
                    intent.putExtra("DATA", "EMERGENCY_RECORDING")
                    activity.startActivity(intent)
                } else showInfoDialog(
                    activity, "PERMISSIONS DENIED!",
                    "looks like necessary permissions required for recording are not granted, kindly grant storage and record permissions in settings and try restart activity!"
                )
                // Dismissed after either branch, so the dialog closes whether or not recording
                // started.
                dialogBuilder.dialog.dismiss()
            }
        }
    }

}
