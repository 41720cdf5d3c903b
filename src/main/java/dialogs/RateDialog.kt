/*
 * Declares the callback for the sampling rate and bitrate settings rows, and the picker that
 * serves both. RateDialog turns whichever option list is non-empty into ChoiceDialog's value-label
 * pairs and checks the current value of that setting. On a tap it picks the listener method from
 * the same two lists.
 */
package dialogs

import android.content.Context
import android.view.LayoutInflater
import app.models.SheetOption
import com.example.voicerecorder.R

/**
 * What the sampling rate and bitrate picker reports. The rates are in Hz, the bitrates in bits
 * per second.
 */
interface SamplingPickerListener {
    fun onRateAndBitrateSelected(samplingRate: Int, bitrate: Int)

    fun onSamplingRateSelected(samplingRate: Int)

    fun onBitrateSelected(bitrate: Int)
}

/**
 * Picks a sampling rate or a bitrate; one dialog serves both settings rows. The row passes the
 * options it offers and an empty list for the other: with [samplingRateOptions] the dialog lists
 * the rates and reports [SamplingPickerListener.onSamplingRateSelected], else it lists
 * [bitrateOptions] and reports [SamplingPickerListener.onBitrateSelected]. Given both lists, it
 * lists the rates and reports the chosen rate with the current [bitrate].
 */
class RateDialog(
    context: Context,
    val inflater: LayoutInflater,
    samplingRate: Int,
    bitrate: Int,
    samplingRateOptions: ArrayList<SheetOption>,
    bitrateOptions: ArrayList<SheetOption>,
    val listener: SamplingPickerListener
) : ChoiceDialog<Int>(
    context,
    context.getString(if (samplingRateOptions.isNotEmpty()) R.string.sampling_rate else R.string.bitrate),
    (samplingRateOptions.ifEmpty { bitrateOptions }).map { it.id to it.label },
    if (samplingRateOptions.isNotEmpty()) samplingRate else bitrate,
    { chosen, _ ->
        when {
            // Example: an empty rate list and bitrate options with ids 64000 and 128000; the
            // dialog lists the bitrates, and tapping 128000 calls onBitrateSelected(128000).
            samplingRateOptions.isEmpty() -> listener.onBitrateSelected(chosen)
            // With both lists empty no rows exist, so no branch is ever reached.
            bitrateOptions.isEmpty() -> listener.onSamplingRateSelected(chosen)
            else -> listener.onRateAndBitrateSelected(chosen, bitrate)
        }
    }
)
