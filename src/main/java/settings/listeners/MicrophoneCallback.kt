/*
 * Stores the chosen source under the microphone key, which getSettings reads with 0 as its
 * default, then shows the label getSourceLabel gives for it on the row.
 */
package settings.listeners

import android.content.Context
import app.analytics.getSourceLabel
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

/** Saves the audio source chosen in the microphone dialog and shows its label on the row [row]. */
class MicrophoneCallback(val row: Int, val context: Context, val fragment: MoreSettingsFragment) : (Int) -> Unit {
    override fun invoke(source: Int) {
        fragment.prefs.sharedPreferences.edit().putInt("microphone", source).apply()
        MoreSettingsFragment.updateRowSubtitle(fragment, row, getSourceLabel(context, source))
    }
}
