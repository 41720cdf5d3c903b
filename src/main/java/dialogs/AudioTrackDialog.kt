package dialogs

import android.content.Context
import android.view.LayoutInflater
import com.example.voicerecorder.R
import utils.getAudioTrackLabel

/**
 * Picks the number of channels a recording has: 1 (mono, the default) or 2 (stereo).
 * [onTrackChosen] gets the chosen count.
 */
class AudioTrackDialog(
    context: Context,
    val inflater: LayoutInflater,
    audioTrack: Int,
    val onTrackChosen: (Int) -> Unit
) : ChoiceDialog<Int>(
    context,
    context.getString(R.string.audio_track),
    listOf(1, 2).map { it to context.getAudioTrackLabel(it) },
    audioTrack,
    { chosen, _ -> onTrackChosen(chosen) }
)
