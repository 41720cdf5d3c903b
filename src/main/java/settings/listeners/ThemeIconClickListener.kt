package settings.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import app.analytics.logEvent
import app.dialogs.ThemeDialog
import app.recording.ClickGateResetTask
import app.utils.ClickGuard
import com.example.voicerecorder.screens.u1e63ettings.settings_main

// Theme icon click listener

class ThemeIconClickListener(val settings: settings_main) : View.OnClickListener {

    /**
     * ClickGuard is shared, so any other click blocked by it is also ignored until the reset runs.
     */
    override fun onClick(v: View) {
        //  widgets clicked right after each other will be blocked
        if (!ClickGuard.locked) {
            ClickGuard.locked = true
            //reset gate after 500ms
            Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500)

            //create/ show dialog
            settings.themeDialog = ThemeDialog(
                settings.requireContext(), settings.layoutInflater,
                ThemeSelectionHandler(settings)
            )

            // Stored on settings before showing, so it stays reachable after this listener
            // returns.
            settings.themeDialog.dialog.show()

            // log clicked
            settings.requireContext().logEvent("Setting_Theme", "settings theme icon clicked")
        }
    }
}
