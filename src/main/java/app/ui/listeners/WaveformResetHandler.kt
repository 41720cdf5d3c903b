/*
 * When the player state is 10, sets the waveform pointer to -1 and redraws it, shows the play icon
 * and sets selectedMode to 0. Any other state, including null, is ignored.
 */
package app.ui.listeners

import com.example.voicerecorder.R
import com.example.voicerecorder.screens.editor.EditorActivity
import android.util.Log

class WaveformResetHandler(
    private val activity: EditorActivity
) : (Int?) -> Unit {

    override fun invoke(playerState: Int?) {
        if (playerState == 10) {
            activity.binding.waveform.apply {
                pointerIndex = -1
                Log.d("POPINTER_UPDATE111", pointerIndex.toString())
                invalidate()
            }
            activity.binding.iconView.setImageResource(R.drawable.play)
            activity.selectedMode = 0
        }
    }
}
