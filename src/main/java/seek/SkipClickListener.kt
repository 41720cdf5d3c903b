/*
 * Seeks the player forward on each tap. Taps are throttled by the shared ClickGuard lock, and each
 * seek is logged to analytics.
 */
package seek

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * The player's skip button: moves playback five seconds on, stopping at the end. [type] is the
 * index the player's call passes; this listener has the one action.
 */
class SkipClickListener(private val activity: PlayerActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Shares the click gate with the rewind button, so taps closer than 200 ms are dropped.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        postDelayedClick(Handler(Looper.getMainLooper()), 200L)
        // With no player, the lock is still taken and released after 200 ms, but no seek or event
        // happens.
        val player = activity.viewModel.mediaPlayer ?: return
        // The target is clamped to the duration. For example, at 58000 of 60000 ms, 63000 becomes
        // 60000.
        player.seekTo(minOf(player.currentPosition + 5000, player.duration))
        activity.analytics?.logEvent("forwardRecording", null)
    }
}
