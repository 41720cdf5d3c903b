/*
 * Stores the accepted name under default_title, which getSettings reads with recording_ as its
 * default. It then shows the name on the settings row through the fragment's shared helper.
 */
package settings.listeners

import app.dialogs.RenameCallback
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

/**
 * The rename dialog's answer on the saving options page: the accepted name becomes the default
 * title new recordings are named after, and is shown on the settings row [row].
 */
class DefaultTitleCallback(val fragment: MoreSettingsFragment, val row: Int) : RenameCallback {
    override fun onRename(name: String) {
        fragment.prefs.sharedPreferences.edit().putString("default_title", name).apply()
        MoreSettingsFragment.updateRowSubtitle(fragment, row, name)
    }
}
