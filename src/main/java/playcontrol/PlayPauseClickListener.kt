/*
 * Toggles playback from the player's play button by checking the view model's playState. Updating
 * the icon is left to the screen's observer.
 */
package playcontrol

import android.view.View
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * The player's play button: pauses while playing (play state 1) and plays otherwise; the play
 * state observer then swaps the icon. [type] is the index the player's call passes.
 */
class PlayPauseClickListener(private val activity: PlayerActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val viewModel = activity.viewModel
        // Any state other than 1, for example 0, starts playback.
        if (viewModel.playState == 1) viewModel.pausePlayback() else viewModel.play()
    }
}
