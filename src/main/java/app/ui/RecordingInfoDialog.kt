/*
 * Builds a plain Dialog whose content is a titled column of text rows, all made in the
 * constructor, so the dialog is ready once the object exists and only needs showing. Each row's
 * value comes from the formatting helper for that field.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.widget.TextView
import app.analytics.formatDuration
import app.analytics.getBitrateLabel
import app.analytics.getFormatDescription
import app.analytics.getSampleRateLabel
import app.dialogs.titledColumn
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import java.text.DateFormat
import java.util.Date

/**
 * The details of one [recording]: its name over one "label: value" line each for its format,
 * length, file size, sampling rate, bitrate, channels, date and file. The views are built in code.
 */
class RecordingInfoDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val recording: MyRecording
) {
    /**
     * Created before init runs, because property initializers and init blocks run in declaration
     * order; init then fills it with content.
     */
    val dialog: Dialog = Dialog(context)

    init {
        // titledColumn supplies the heading with the recording's name, and every detail row below
        // is added to that same column.
        val content = titledColumn(context, recording.name)
        val details = listOf(
            context.getString(R.string.format) to getFormatDescription(recording.format),
            "Length" to formatDuration(recording.duration),
            // The size is stored in kilobytes (AudioFileManager.getFileSizeKb); the formatter takes bytes.
            "Size" to Formatter.formatShortFileSize(context, recording.size * 1024),
            context.getString(R.string.sampling_rate) to context.getSampleRateLabel(recording.samplingRate),
            context.getString(R.string.bitrate) to getBitrateLabel(recording.bitrate),
            context.getString(R.string.audio_track) to recording.audioTrack.toString(),
            "Date" to DateFormat.getDateTimeInstance().format(Date(recording.lastModified)),
            "File" to recording.filePath
        )
        // One TextView per pair, in list order, whose text is the label, a colon, a space and the
        // value.
        for ((label, value) in details) {
            content.addView(TextView(context).apply { text = "$label: $value" })
        }
        dialog.setContentView(content)
    }
}
