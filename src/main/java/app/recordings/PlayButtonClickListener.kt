/*
 * Turns a tap on a row's play button into playback requests on the adapter's listener, keeping the
 * adapter's row flags in step. The starred row toggles through its valid flag. Another row starts
 * at once when nothing plays, or is queued in pendingPlayPosition for updatePlaybackSelection to
 * start.
 */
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
        // ClickGuard is set before the checks below, so a tap that returns early still sets it.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayedClick(500)
        val items = adapter.recordings
        if (adapter.selectionMode) return
        // getOrNull covers a holder with no adapter position (-1) or a stale one; a row whose file
        // is missing does nothing.
        val fileExists = items.getOrNull(holder.absoluteAdapterPosition)?.let { File(it.filePath).exists() } == true
        if (!fileExists) return
        val recording = items[holder.absoluteAdapterPosition]
        val isCurrent = recording.starred
        val callbacks = adapter.listener
        //play button on the current item
        if (isCurrent) {
            if (recording.valid) {
                callbacks.onStopRequested()
                adapter.notifyItemChanged(adapter.playingPosition, -343)
                items[holder.absoluteAdapterPosition].valid = false
            } else {
                callbacks.onPauseRequested(true)
                items[holder.absoluteAdapterPosition].valid = true
            }
        } else {
            //play button on another item
            val playing = adapter.playingPosition
            // An out-of-range playingPosition, such as the adapter's starting -1, means no row is
            // playing.
            if (playing < 0 || playing >= items.size) {
                adapter.playingPosition = holder.absoluteAdapterPosition
                items[adapter.playingPosition].starred = true
                items[adapter.playingPosition].valid = false
                callbacks.onPlayRequested(recording.filePath)
                adapter.notifyItemChanged(adapter.playingPosition, -341)
            } else {
                callbacks.onPlayingChanged(false)
                adapter.pendingPlayPosition = holder.absoluteAdapterPosition
            }
        }
    }
}
