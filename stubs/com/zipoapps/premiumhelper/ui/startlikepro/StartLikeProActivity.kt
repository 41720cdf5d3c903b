// Stand-in for PremiumHelper's StartLikeProActivity (the premium offer screen), which no registry
// serves: a plain screen that can be closed. No offer loads, so nothing can be bought.
package com.zipoapps.premiumhelper.ui.startlikepro

import android.util.Log
import com.zipoapps.premiumhelper.Offer
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.PlainScreenActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class StartLikeProActivity : PlainScreenActivity("Premium") {

    /** The offer picked on the screen; billing loads none here. */
    var c: Offer? = null

    /** Closes the offer screen. */
    fun l() {
        close()
    }

    companion object {
        /**
         * The purchase of [offer] as a coroutine block. Billing is unavailable here, so the
         * purchase never completes and the user stays unpaid.
         */
        fun a(premiumHelper: PremiumHelper, activity: StartLikeProActivity, offer: Offer, completion: Continuation<*>?): Any {
            val purchase: suspend CoroutineScope.() -> Unit = {
                Log.d("PremiumHelper", "purchase of ${offer.a()} unavailable")
            }
            return purchase
        }
    }
}
