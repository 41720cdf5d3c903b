/*
 * Stores the chosen MIME type under recording_format, which getSettings reads with audio/m4a as
 * its default, then shows the format's description on the row.
 */
package settings.listeners

import app.analytics.getFormatDescription
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

/**
 * Saves the recording format chosen in the format dialog (its MIME type, e.g. "audio/mpeg") and
 * shows its description on the settings row [row].
 */
class FormatCallback(val fragment: MoreSettingsFragment, val row: Int) : (String) -> Unit {
    override fun invoke(format: String) {
        fragment.prefs.sharedPreferences.edit().putString("recording_format", format).apply()
        MoreSettingsFragment.updateRowSubtitle(fragment, row, getFormatDescription(format))
    }
}
