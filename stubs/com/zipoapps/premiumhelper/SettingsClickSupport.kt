// Stand-in for the two PremiumHelper members (R8 names d.a() and d.a.a(activity)) that its
// settings screen's preference click calls through com.applovin.exoplayer2.a.K_2; no registry
// serves PremiumHelper. Added beside the d_2 stand-in as extensions; they do nothing.
package com.zipoapps.premiumhelper

import android.content.Context

/** Reached from the SDK's settings screen; there is nothing to prepare here. */
fun d_2.a() {}

/** The settings screen's action runner of [d_2]. */
val d_2.a_2: SettingsAction
    get() = SettingsAction

/** Runs the SDK's settings action for a context; the stand-in has none to run. */
object SettingsAction {
    fun a(context: Context) {}
}
