/*
 * Updates the player screen for each reported play state. States 1 and 2 swap the play button's
 * icon. State 3 resets the icon, scrolls to the wave form's maximum duration and shows the full
 * duration as text.
 */
package listeners2

import app.analytics.formatTimeShort
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.player.PlayerActivity

class PlayStateCallback(private val activity: PlayerActivity) : (Int?) -> Unit {

    override fun invoke(state: Int?) {

        // A null or unlisted state changes nothing, and a failure in the state-3 branch is only
        // printed.
        when (state) {
            2 -> activity.binding.playButton.setImageResource(R.drawable.ic_play_player)
            1 -> activity.binding.playButton.setImageResource(R.drawable.ic_pause_player_list)
            3 -> {
                try {
                    activity.binding.playButton.setImageResource(R.drawable.ic_play_player)
                    activity.scrollToPosition(activity.binding.waveForm.getMaxDuration())
                    activity.binding.timeText.text = formatTimeShort(activity.args.duration)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
