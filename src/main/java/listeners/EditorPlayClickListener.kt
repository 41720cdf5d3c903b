/*
 * Toggles the editor's playback from its play button. It keeps the view model, the button's icon
 * and the activity's selectedMode in step.
 */
package listeners

import android.view.View
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.editor.EditorActivity

/**
 * The editor's play button: while playing (selectedMode 1) it pauses; otherwise it plays from the
 * play marker, or from the left handle when there is none. [type] is the index the editor's call
 * passes.
 */
class EditorPlayClickListener(private val activity: EditorActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val waveForm = activity.binding.waveForm
        // Each branch sets selectedMode to the other value, so the next tap does the opposite.
        if (activity.selectedMode == 1) {
            activity.viewModel.pausePlayback()
            activity.binding.playButton.setImageResource(R.drawable.ic_play_recorder)
            activity.selectedMode = 0
        } else {
            // pointerPosition puts the pointer inside the playable span and gives its time in ms.
            val fromMs = waveForm.pointerPosition.toLong().coerceAtLeast(0L)
            activity.viewModel.play(fromMs)
            activity.binding.playButton.setImageResource(R.drawable.ic_pause)
            activity.selectedMode = 1
        }
    }
}
