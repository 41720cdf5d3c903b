/*
 * Moves the player's time text and wave-form scroll to each reported progress value in
 * milliseconds.
 */
package listeners2

import app.analytics.formatTimeShort
import com.example.voicerecorder.screens.player.PlayerActivity

class ProgressUpdateCallback(private val activity: PlayerActivity) : (Int?) -> Unit {

    override fun invoke(progress: Int?) {

        val ms = progress ?: return
        if (ms < 0) return

        // Null or negative progress, or any playState other than 1, is ignored, and a failed
        // scroll is swallowed.
        if (activity.viewModel.playState != 1) return
        activity.binding.timeText.text = formatTimeShort(ms.toLong())
        try {
            activity.scrollToPosition(ms.toLong())
        } catch (e: Exception) {
            e.toString()
        }
    }
}
