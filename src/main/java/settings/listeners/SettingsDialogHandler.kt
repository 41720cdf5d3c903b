/*
 * Opens the recording-setting dialog that matches a clicked row index of MoreSettingsFragment,
 * prefilled with the value stored in the fragment's shared preferences. Rows 0, 1, 2 and 5 each
 * build a dialog wrapper, take its Dialog, stretch it to full width and show it. Rows 3 and 4
 * share one RateDialog used in two modes. Each dialog reports the choice through its own callback
 * or through the fragment's listener, and indices above 5 do nothing.
 */
package settings.listeners

import android.app.Dialog
import android.view.ViewGroup
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment
import com.example.voicerecorder.screens.u1e63ettings.RecordingSettingsUpdater
import dialogs.AudioTrackDialog
import dialogs.FormatDialog
import dialogs.MicrophoneDialog
import dialogs.RateDialog
import dialogs.RecordingQtyDialog

//  Setting Dialog item click listener

class SettingsDialogHandler(val fragment: MoreSettingsFragment) : (Int) -> Unit {

    override fun invoke(clickedItem: Int) {

        val context = fragment.requireContext()
        when (clickedItem) {

            0 -> {
                // The stored quantity defaults to 102 when the key has never been written.
                val dialog: Dialog = RecordingQtyDialog(
                    context,
                    fragment.layoutInflater,
                    fragment.prefs.sharedPreferences.getInt("recording_qty", 102),
                    RecordingSettingsUpdater(clickedItem, context, fragment)
                ).dialog
                // Sets full width with height fitting the content; this step is skipped when the
                // dialog has no window.
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.show()
            }

            1 -> {

                // getString is nullable in Kotlin, so the elvis operator keeps "audio/m4a" as a
                // non-null fallback.
                val dialog: Dialog = FormatDialog(
                    fragment.requireContext(),
                    fragment.layoutInflater,
                    fragment.prefs.sharedPreferences.getString("recording_format", "audio/m4a") ?: "audio/m4a",
                    FormatCallback(fragment, clickedItem)
                ).dialog
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.show()
            }


            2 -> {

                val dialog: Dialog = MicrophoneDialog(
                    context,
                    fragment.layoutInflater, fragment.prefs.sharedPreferences.getInt("microphone", 0),
                    MicrophoneCallback(clickedItem, context, fragment)
                ).dialog
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.show()
            }


            3 -> {

                // In sampling-rate mode, the stored rate (default 16000) goes in the rate slot and
                // 0 in the bitrate slot, with the sampling options and an empty bitrate list.
                RateDialog(
                    context,
                    fragment.layoutInflater, fragment.prefs.sharedPreferences.getInt("sampling_rate", 16000), 0,
                    fragment.getSamplingRateOptions(), arrayListOf(), fragment.listener
                ).show()
            }

            4 -> {

                // Bitrate mode mirrors row 3: rate 0, the stored bitrate (default 128000), an
                // empty rate list and the bitrate options.
                RateDialog(
                    context, fragment.layoutInflater, 0, fragment.prefs.sharedPreferences.getInt("encoder_bitrate", 128000),
                    arrayListOf(), MoreSettingsFragment.getBitrateOptions(), fragment.listener
                ).show()
            }

            5 -> {

                val dialog: Dialog = AudioTrackDialog(
                    context,
                    fragment.layoutInflater,
                    fragment.prefs.sharedPreferences.getInt("audio_track", 1),
                    AudioTrackCallback(clickedItem, context, fragment)
                ).dialog
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.show()
            }
        }
    }
}
