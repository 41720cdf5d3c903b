/*
 * Passes ChoiceDialog three fixed theme ids with their labels and preselects the id that matches
 * the current default night mode. Only the chosen id is forwarded to onThemeChosen, and the second
 * value is dropped.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDelegate
import com.example.voicerecorder.R
import dialogs.ChoiceDialog

/**
 * Picks the app theme: light (7347), dark (7348) or following the system (7349), with the night
 * mode now in force checked. [onThemeChosen] gets the chosen id.
 */
class ThemeDialog(
    context: Context,
    val inflater: LayoutInflater,
    val onThemeChosen: (Int) -> Unit
) : ChoiceDialog<Int>(
    context,
    "Theme",
    listOf(7347 to "Light", 7348 to "Dark", 7349 to context.getString(R.string.system_default)),
    when (AppCompatDelegate.getDefaultNightMode()) {
        /**
         * Any other mode, such as following the system or an unspecified mode, preselects 7349.
         */
        AppCompatDelegate.MODE_NIGHT_NO -> 7347
        AppCompatDelegate.MODE_NIGHT_YES -> 7348
        else -> 7349
    },
    { chosen, _ -> onThemeChosen(chosen) }
)
