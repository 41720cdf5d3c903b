// Stand-in for PremiumHelper's R8-named callbacks f8.w_2 (end of the exit rate flow) and f8.z_2
// (interstitial at the next screen), which no registry serves.
package f8

import android.app.Activity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.rate.f_2

/** Ends the exit flow of the main screen once the rate dialog closes. */
class w_2(private val activity: Activity, private val premiumHelper: PremiumHelper) :
    f_2.OnRateFlowCompleteListener {
    override fun onRateFlowComplete() {
        activity.finish()
    }
}

/** Shows the requested interstitial at the next screen; ads are placeholders, so it only clears the request. */
class z_2(private val premiumHelper: PremiumHelper) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        premiumHelper.n.g = false
    }
}
