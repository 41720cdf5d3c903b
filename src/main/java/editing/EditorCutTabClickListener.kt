/*
 * Switches the editor to its cut tab behind the shared ClickGuard lock. A tap takes the lock,
 * hands a main-thread Handler to postDelayedClick, recolors the tabs, sets the waveform mode and
 * logs the event.
 */
package editing

import android.view.View
import app.analytics.logEvent
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import android.os.Handler
import android.os.Looper
import com.example.voicerecorder.screens.editor.EditorActivity

/** The editor's second tab: highlights it and puts the waveform in cut mode (mode 1). */
class EditorCutTabClickListener(private val activity: EditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The same gate as the trim tab, so a double tap switches once.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        postDelayedClick(Handler(Looper.getMainLooper()), 500L)
        activity.updateTabColors(1)
        activity.setWaveformMode(1)
        logEvent(activity, "Editor_cut", "Editor_cut tab clicked")
    }
}
