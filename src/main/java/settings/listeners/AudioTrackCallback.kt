/*
 * Callback of the audio track dialog. It writes the chosen count under audio_track, the key that
 * AppPreferences.getSettings reads, then updates the row's subtitle.
 */
package settings.listeners

import android.content.Context
import utils.getAudioTrackLabel
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

/**
 * Saves the channel count chosen in the audio track dialog (1 mono, 2 stereo) and shows its label
 * on the row [row].
 */
class AudioTrackCallback(val row: Int, val context: Context, val fragment: MoreSettingsFragment) : (Int) -> Unit {
    override fun invoke(audioTrack: Int) {
        // apply writes asynchronously, so the subtitle updates without waiting for the disk write.
        fragment.prefs.sharedPreferences.edit().putInt("audio_track", audioTrack).apply()
        MoreSettingsFragment.updateRowSubtitle(fragment, row, context.getAudioTrackLabel(audioTrack))
    }
}
