/*
 * Serves three clicks by kind: renaming from a row options menu, confirming the language picked on
 * the language screen, and toggling the player's repeat mode. The language branch applies the
 * locale through AppCompat and stores the choice in preferences. It then starts MainActivity when
 * the screen was opened from the intro, and goes back otherwise.
 */
package app.dialogs2

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.navigation.NavigationHelper
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.intro.LanguageFragment
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.player.PlayerActivity

class PlayerClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                // Here the menu is dismissed before the rename action runs.
                optionsMenu.dialog.dismiss()
                optionsMenu.actions.onRename()


            }

            1 -> {
                val languageFragment = target as LanguageFragment
                val defaultLanguage = languageFragment.defaultLanguage

                // The value sys sets an empty locale list, which makes AppCompat follow the system
                // language. Any other value is read as language tags.
                if (defaultLanguage == "sys") {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                } else {

                    val appLocale = LocaleListCompat.forLanguageTags(defaultLanguage)

                    // setApplicationLocales may recreate running activities so that the new locale
                    // takes effect.
                    AppCompatDelegate.setApplicationLocales(appLocale)


                }

                val sharedPref = languageFragment.requireContext().getSharedPreferences(
                    "recorder_preferences",
                    Context.MODE_PRIVATE
                )
                // The raw choice is stored, so sys is saved as sys rather than as a resolved
                // language.
                sharedPref.edit().putString("current_language", languageFragment.defaultLanguage)
                    .apply()

                val parent: String? = languageFragment.arguments?.getString("PARENT")
                // INTRO_ACTIVITY is the PARENT value that IntroClickListener passes when it leaves
                // the intro. Missing arguments, or any other value, lead to navigateUp.
                if (parent == "INTRO_ACTIVITY") {
                    val activity = languageFragment.requireActivity()
                    // MainActivity is started before the current activity finishes, so leaving the
                    // intro lands on the main screen.
                    languageFragment.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                } else {
                    NavigationHelper.findNavController(languageFragment).navigateUp()
                }



            }

            else ->{
                val playerActivity = target as PlayerActivity
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.scheduleClickReset(Handler(Looper.getMainLooper()), 500L)

                    val viewModel = playerActivity.viewModel
                    val repeatMode: Int = viewModel.repeatMode
                    // Mode 0 becomes 1 with the repeat icon, and 1 becomes 0 with the loop icon.
                    // Any other mode is left as it is, though the click still takes the guard.
                    if (repeatMode != 0) {
                        if (repeatMode == 1) {
                            viewModel.repeatMode = 0
                            playerActivity.binding.repeatButton.setImageResource(R.drawable.loop)
                        }
                    } else {
                        viewModel.repeatMode = 1
                        playerActivity.binding.repeatButton.setImageResource(R.drawable.repeat)
                    }


                }
            }

        }
    }
}
