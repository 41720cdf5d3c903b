/*
 * Flips one boolean preference per clicked row of MoreSettingsFragment. Each branch reads the
 * current value and writes its negation with apply, so the in-memory value changes at once and the
 * disk write happens in the background. Indices outside 0 to 4 do nothing.
 */
package settings.listeners

import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

//  Setting buttons toggle listener

class ToggleSettingHandler(val fragment: MoreSettingsFragment) : (Int) -> Unit {

    override fun invoke(clickedItem: Int) {

        fragment.requireContext()

        when (clickedItem) {

            0 -> {
                // The default passed here matters only before the first toggle: an unset key reads
                // false, so the first click stores true.
                val value = fragment.prefs.sharedPreferences.getBoolean("auto_gain_ctrl", false)
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean("auto_gain_ctrl", !value)
                    .apply()
            }


            1 -> {
                val value = fragment.prefs.sharedPreferences.getBoolean("noise_suppression", false)
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean("noise_suppression", !value).apply()
            }
            2 -> {
                val value = fragment.prefs.sharedPreferences.getBoolean("echo cancellation", false)
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean("echo cancellation", !value)
                    .apply()
            }

            3 -> {
                val value = fragment.prefs.sharedPreferences.getBoolean("keep_screen_on", false)
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean("keep_screen_on", !value)
                    .apply()
            }

            4 -> {
                // Unlike the other rows, this default is true, so the first click stores false.
                val value = fragment.prefs.sharedPreferences.getBoolean("show_notification", true)
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean("show_notification", !value)
                    .apply()
            }
        }
    }
}
