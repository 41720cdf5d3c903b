/*
 * Opens the premium screen from a main-screen button, behind the shared ClickGuard lock, and names
 * the button's kind in the intent's source extra.
 */
package filter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity

/**
 * The main screen's premium button (kind 1): opens the premium offer screen. The tap takes the
 * shared click lock like the screen's other buttons.
 */
class ControlClickListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A tap that arrives while an earlier tap still holds the lock is dropped.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        Handler(Looper.getMainLooper()).postDelayedClick(500L)
        // The premium screen is an outside screen: coming back from it is no new app start.
        d_2.a()
        // Example: kind 1 sends source "main_premium_button_1".
        activity.startActivity(
            Intent(activity, RelaunchPremiumActivity::class.java).putExtra("source", "main_premium_button_$kind")
        )
    }
}
