// Stand-in for PremiumHelper's PremiumHelperConfiguration and its builder (R8 name a_2), which no
// registry serves: it holds what the Application configures, and grants nothing.
package com.zipoapps.premiumhelper.configuration.appconfig

import android.os.Bundle
import rate.RateDialogStyle
import premiumconfig.PremiumConfig

/**
 * The configuration the Application builds: its screens, layouts, rate dialog style and the
 * string values keyed by [PremiumConfig] keys.
 */
class PremiumHelperConfiguration(
    val mainActivityClass: Class<*>,
    val introActivityClass: Class<*>?,
    val pushMessageListener: Any?,
    val startLikeProOptions: Any?,
    val startLikeProLayouts: IntArray,
    val startLikeProNoTrialLayouts: IntArray?,
    val startLikeProTextLayouts: IntArray?,
    val relaunchPremiumLayouts: IntArray,
    val relaunchOneTimeLayouts: IntArray,
    private val debugMode: Boolean,
    val testAds: Boolean,
    val layoutsOptional: Boolean,
    val rateDialogStyle: RateDialogStyle?,
    val debugData: Bundle,
    val configMap: Map<String, String>,
) {
    /** Read as a property by the Application. */
    @get:JvmName("debugModeValue")
    val isDebugMode: Boolean get() = debugMode

    /** Read as a call by the premium screen. */
    fun isDebugMode(): Boolean = debugMode

    /**
     * Builder with the R8 field names the Application fills: [a] the string values, [c]/[d]/[e]
     * the StartLikePro, relaunch and one-time layouts, [f] the main and [g] the intro screen,
     * [h] layouts optional, [i] the rate dialog style, [j] debug data.
     */
    class a_2(@Suppress("UNUSED_PARAMETER") flags: Int) {
        val a = HashMap<String, String>()
        var b: Any? = null
        var c: IntArray = IntArray(0)
        var d: IntArray = IntArray(0)
        var e: IntArray = IntArray(0)
        var f: Class<*>? = null
        var g: Class<*>? = null
        var h = false
        var i: RateDialogStyle? = null
        val j = Bundle()

        /** Stores a typed value under its key, as text. */
        fun <T> a(key: PremiumConfig<T>, value: T) {
            a[key.key] = if (value is Enum<*>) value.name else value.toString()
        }
    }
}
