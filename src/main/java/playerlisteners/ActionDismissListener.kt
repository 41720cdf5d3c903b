/*
 * A function object that the player's dialogs invoke; it finishes the player activity.
 */
package playerlisteners

import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * Answer of the player's blocking message dialogs (permission denied, amplitudes not found):
 * there is nothing to play, so the player closes.
 */
class ActionDismissListener(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
