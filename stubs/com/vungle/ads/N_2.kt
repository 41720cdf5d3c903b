// Stand-in for an internal of the Vungle Ads SDK (com.vungle.ads.N_2), which no registry serves:
// only the members the app's click listeners call, doing nothing.
package com.vungle.ads

import android.view.View

/** A Vungle ad view's click targets. */
class N_2 {
    companion object {
        fun c(ad: N_2, view: View) {}
        fun e(ad: N_2, view: View) {}
    }
}
