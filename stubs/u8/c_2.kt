// Stand-in for PremiumHelper's R8-named u8.c_2, which no registry serves: it opens the premium
// offer screen.
package u8

import android.app.Activity
import android.content.Intent
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity

/** Opens the premium offering. */
object c_2 {
    /** Opens the premium offer screen, telling it where it was opened from. */
    fun a(activity: Activity, source: String, theme: Int) {
        activity.startActivity(
            Intent(activity, StartLikeProActivity::class.java)
                .putExtra("source", source)
                .putExtra("theme", theme)
        )
    }
}
