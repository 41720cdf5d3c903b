/*
 * Handles two clicks by kind. Kind 0 runs the details action of a row options menu and then closes
 * it; any other kind leaves the language screen by navigating up, once per guarded tap.
 */
package app.dialogs2

import android.os.Handler
import android.os.Looper
import android.view.View
import app.navigation.NavigationHelper
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.screens.intro.LanguageFragment

class LanguageClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                optionsMenu.actions.onDetails()
                optionsMenu.dialog.dismiss()
            }

            else -> {
                val languageFragment = target as LanguageFragment
                // Taps made while ClickGuard.locked is true are dropped. The lock is set before
                // ValidatorHelper.scheduleClickReset receives a main-looper handler and 500 ms.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.scheduleClickReset(Handler(Looper.getMainLooper()), 500L)
                    // Any exception from finding the controller or navigating up is printed and
                    // swallowed, so a failed tap leaves the screen where it is.
                    try {

                        NavigationHelper.findNavController(languageFragment).navigateUp()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


            }
        }
    }
}
