package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View

import app.utils.ClickGuard

import com.example.voicerecorder.models.MyRecording

import java.io.File

class PlayButtonClickListener(
    val adapter: RecordingAdapter,
    val holder: RecordingAdapter.RecordingViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val recordingAdapter = adapter
        val viewHolder = holder

        // The lock is taken before the selection-mode and file checks, so a tap that returns early
        // below still holds it.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayedClick(500)
        val items = recordingAdapter.recordings
        if (recordingAdapter.selectionMode) return
        val fileExists = items.getOrNull(viewHolder.absoluteAdapterPosition)?.let { File(it.filePath).exists() } == true
        if (!fileExists) return
        val recording = items[viewHolder.absoluteAdapterPosition]
        // A starred row is the one shown with playback controls. Its valid flag picks the icon:
        // true shows play, false shows pause.
        val isCurrent = recording.starred
        val callbacks = recordingAdapter.listener
        //play button on the current item
        if (isCurrent) {
            // When valid, this sends a stop request, moves the row to the pause icon and clears
            // valid. Otherwise it sends onPauseRequested(true) and sets valid.
            if (recording.valid) {
                callbacks.onStopRequested()
                recordingAdapter.notifyItemChanged(recordingAdapter.playingPosition, -343)
                items[viewHolder.absoluteAdapterPosition].valid = false
            } else {
                callbacks.onPauseRequested(true)
                items[viewHolder.absoluteAdapterPosition].valid = true
            }
        } else {
            //play button on another item
            val playing = recordingAdapter.playingPosition
            // With no playing row in range, this row starts at once. Otherwise only
            // pendingPlayPosition is recorded, and updatePlaybackSelection later switches rows.
            if (playing < 0 || playing >= items.size) {
                recordingAdapter.playingPosition = viewHolder.absoluteAdapterPosition
                items[recordingAdapter.playingPosition].starred = true
                items[recordingAdapter.playingPosition].valid = false
                callbacks.onPlayRequested(recording.filePath)
                recordingAdapter.notifyItemChanged(recordingAdapter.playingPosition, -341)
            } else {
                callbacks.onPlayingChanged(false)
                recordingAdapter.pendingPlayPosition = viewHolder.absoluteAdapterPosition
            }
        }
    }
}
