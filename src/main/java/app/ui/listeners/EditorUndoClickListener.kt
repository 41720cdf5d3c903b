package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import com.example.voicerecorder.screens.editor.EditorActivity

/**
 * Restores the marker selection saved by the last edit and pushes the current selection onto the
 * redo stack.
 */
class EditorUndoClickListener(private val activity: EditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!ClickGuard.isScreenUnlocked) {
            ClickGuard.isScreenUnlocked = true

            val uiHandlers = Handler(Looper.getMainLooper())
            val clickDelay = 300L
            uiHandlers.postDelayedClick(clickDelay)

            activity.binding.waveForm.undo()
        }
    }
}
