/*
 * Hides the soft keyboard for the main activity's search box when Enter is pressed.
 */
package listeners

import android.view.KeyEvent
import android.view.View
import com.example.voicerecorder.screens.main.MainActivity
import app.analytics.hideKeyboard

class EnterKeyListener(private val activity: MainActivity):View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only Enter's ACTION_DOWN is consumed. Its ACTION_UP and all other keys return false and
        // reach the view.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
            // Perform action on key press
            hideKeyboard(activity,activity.binding.searchInput)
            return true
        }
        return false
    }

}
