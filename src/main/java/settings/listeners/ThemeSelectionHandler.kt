/*
 * Applies the theme picked in the theme dialog. Each known id sets the app-wide night mode through
 * AppCompatDelegate and stores the id itself, not the mode constant, under current_theme. Light
 * and dark picks are also logged, follow-system is not, and any other id changes nothing.
 */
package settings.listeners

import androidx.appcompat.app.AppCompatDelegate
import app.analytics.logEvent
import com.example.voicerecorder.screens.u1e63ettings.settings_main

class ThemeSelectionHandler(val settings: settings_main) : (Int)->  Unit {

	override fun invoke(clickedItem: Int) {
		// theme ids sent by the theme dialog: 7347 light, 7348 dark, 7349 follow system
		when (clickedItem) {

			7347->{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
				settings.prefs.sharedPreferences.edit().putInt("current_theme", clickedItem).apply()
				settings.requireContext().logEvent("Setting_Theme_light", "settings theme light selected")
			}

			7348 ->{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
				settings.prefs.sharedPreferences.edit().putInt("current_theme", clickedItem).apply()
				settings.requireContext()
					.logEvent("Setting_Theme_dark", "settings theme dark selected")
			}

			7349 ->{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
				settings.prefs.sharedPreferences.edit().putInt("current_theme", clickedItem).apply()
			}

		}
	}


}
