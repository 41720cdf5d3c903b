package dialogs

import android.content.Context
import android.media.MediaRecorder
import android.view.LayoutInflater
import app.analytics.getSourceLabel
import com.example.voicerecorder.R

/**
 * Picks the audio source the recorder opens: the microphone or the voice recognition source (the
 * two sources the app has labels for). [onSourceChosen] gets the chosen source.
 */
class MicrophoneDialog(
    context: Context,
    val inflater: LayoutInflater,
    source: Int,
    val onSourceChosen: (Int) -> Unit
) : ChoiceDialog<Int>(
    context,
    context.getString(R.string.audio_source),
    listOf(MediaRecorder.AudioSource.MIC, 2).map { it to context.getSourceLabel(it) },
    source,
    { chosen, _ -> onSourceChosen(chosen) }
)
