/*
 * Wraps one of two activity actions as a no-argument function chosen by type: 0 finishes a
 * PlayerActivity, any other value clears a RecorderActivity's infoDialog.
 */
package listeners2

import androidx.appcompat.app.AppCompatActivity
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity

class ActivityAction(
    private val activity: AppCompatActivity,
    private val type: Int
) : () -> Unit {

    override fun invoke() {
        when (type) {
            0 -> {
                (activity as PlayerActivity).finish()
            }

            else -> {
                (activity as RecorderActivity).infoDialog = null
            }
        }
    }
}
