package dialogs

import android.content.Context
import android.view.LayoutInflater
import app.analytics.getFormatDescription
import com.example.voicerecorder.R

/**
 * Picks the file format a recording is written in, as its MIME type: AAC ("audio/m4a", the
 * default), MP3 ("audio/mpeg") or PCM WAV ("audio/x-wav"). [onFormatChosen] gets the chosen type.
 */
class FormatDialog(
    context: Context,
    val inflater: LayoutInflater,
    format: String,
    val onFormatChosen: (String) -> Unit
) : ChoiceDialog<String>(
    context,
    context.getString(R.string.format),
    listOf("audio/m4a", "audio/mpeg", "audio/x-wav").map { it to getFormatDescription(it) },
    format,
    { chosen, _ -> onFormatChosen(chosen) }
)
