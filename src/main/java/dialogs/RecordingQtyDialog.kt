/*
 * Offers the four quality codes as a ChoiceDialog. On a tap it hands the listener the dialog's
 * context, the code, that code's sampling rate from samplingRateOf and the row's label.
 */
package dialogs

import android.content.Context
import android.view.LayoutInflater
import com.example.voicerecorder.R
import utils.getQualityLabel

/**
 * Picks the recording quality: low (101), medium (102), high (103) or ultra (104). Each quality
 * comes with its sampling rate, and the [listener] gets both with the quality's label.
 */
class RecordingQtyDialog(
    context: Context,
    val inflater: LayoutInflater,
    quality: Int,
    val listener: Listener
) : ChoiceDialog<Int>(
    context,
    context.getString(R.string.recording_qty),
    QUALITIES.map { it to getQualityLabel(it, context) },
    quality,
    { chosen, label -> listener.applyRecordingSettings(context, chosen, samplingRateOf(chosen), label) }
) {
    /** Saves a chosen quality and its sampling rate. */
    interface Listener {
        fun applyRecordingSettings(context: Context, recordingQty: Int, samplingRateHz: Int, qtyLabel: String)
    }

    companion object {
        /**
         * The rows appear in this list's order.
         */
        val QUALITIES = listOf(101, 102, 103, 104)

        /**
         * The sampling rate a quality records at: the rates the sampling rate labels call low,
         * medium (the 16 kHz default that goes with medium, 102), high and ultra.
         */
        fun samplingRateOf(quality: Int): Int = when (quality) {
            // Example: choosing 101 reports 8000 Hz, while 102 and any code outside these four
            // fall through to 16000.
            101 -> 8000
            103 -> 32000
            104 -> 44100
            else -> 16000
        }
    }
}
