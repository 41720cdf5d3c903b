/*
 * Routes a view click to one of three actions chosen by kind, with target cast to the type that
 * action expects. Kind 0 reacts to a tap on a RecordingAdapter, kind 1 confirms a ChangesDialog,
 * and any other kind switches an EditorActivity to its default waveform mode. Kind 0 and the
 * fallback share the ClickGuard lock and post work 500 ms later on the main looper, while kind 1
 * bypasses the lock.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.analytics.logEvent
import app.utils.ClickGuard
import permissions.ChangesDialog
import app.recording.ClickGateResetTask
import com.example.voicerecorder.screens.editor.EditorActivity

/**
 * kind must match the runtime type of target, since each branch casts it and a mismatch throws
 * ClassCastException.
 */
class DebouncedClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {

            0 -> {

                val adapter = target as RecordingAdapter
                // A tap acts only while ClickGuard.locked is clear. The lock is shared, so
                // setting it also blocks the other branch, and any other listener that checks it,
                // until the lock is cleared again.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    val handler = Handler(Looper.getMainLooper())
                    ValidatorHelper.postDelayedClick(handler, 500L)
                    val position = adapter.playingPosition
                    val list = adapter.recordings
                    val listener = adapter.listener
                    // The listener is notified only while playingPosition indexes an existing
                    // recording; -1 or a stale index does nothing.
                    if (position >= 0 && position < list.size) {
                        listener.onPlayingChanged(true)
                    }
                }
            }

            1 -> {

                val builder = target as ChangesDialog
                // The dialog is dismissed before onConfirm runs, so the callback sees it already
                // closed.
                builder.dialog.dismiss()
                builder.callback.onConfirm()
            }

            else -> {

                val mode = EditorActivity.DEFAULT_MODE
                val activity = target as EditorActivity
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(ClickGateResetTask(), 500L)
                    activity.updateTabColors(mode)
                    activity.setWaveformMode(mode)
                    logEvent(activity, "Editor_trim", "Editor_trim tab clicked")
                }
            }
        }
    }
}
