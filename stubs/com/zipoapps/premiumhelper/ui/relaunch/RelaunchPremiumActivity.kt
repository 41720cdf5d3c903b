// Stand-in for PremiumHelper's RelaunchPremiumActivity (the premium offer shown on relaunch), which
// no registry serves: a plain screen that can be closed. No offering loads, so nothing is bought.
package com.zipoapps.premiumhelper.ui.relaunch

import com.zipoapps.premiumhelper.Offer
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.PlainScreenActivity

class RelaunchPremiumActivity : PlainScreenActivity("Premium") {

    /** The offering on screen; billing loads none here. */
    var offering: Offer? = null

    /** Where the screen was opened from. */
    val source: String? get() = intent?.getStringExtra("source")

    val premiumHelper: PremiumHelper get() = PremiumHelper.getInstance()

    /** Reloads the purchase state; there is never an active purchase to find. */
    suspend fun refreshPremiumStatus() {
    }
}
