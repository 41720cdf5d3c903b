// Stand-in for the PremiumHelper SDK core (com.zipoapps.premiumhelper: PremiumHelper, its R8 names
// e_2 and d_2), which no registry serves. It is a billing and ads service: it always answers
// unpaid, and only a test's own call to d_2.setActivePurchaseForTest makes it answer paid.
package com.zipoapps.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.ui.rate.f_2
import purchases.SkuCatalog

/**
 * The PremiumHelper singleton: started once by the Application (as [e_2]) and read by the screens
 * through [a] or [getInstance]. Its members keep the one-letter names the app's code calls.
 */
open class PremiumHelper(val application: Application, configuration: PremiumHelperConfiguration) {

    /** Preferences of the SDK: the stored rate intent and flags such as "intro_complete". */
    val h = h8.a_2(application)

    /** Configuration: the values MyVoiceRecorder put in, read by typed keys. */
    val i = h8.b_2(configuration)

    /** Analytics of the SDK, also read as [analytics]. */
    val j = Analytics()

    /** Analytics under the name the premium screens use. */
    val analytics: Analytics get() = j

    /** Interstitial state; [InterstitialState.g] asks for an ad at the next screen change. */
    val n = InterstitialState()

    /** Rate helper: shows the rate dialogs. */
    val o = f_2(i, h)

    /** Billing: no purchase is ever made here. */
    val r = Billing()

    /** Exit handling of the main screen's back press. */
    val z = ExitHandler()

    /** True once [e_2.e] has started the helper. */
    var isStarted = false
        internal set

    /** Set by [g]: the next return to the app does not count as an app start. */
    var ignoreNextAppStart = false

    private val logger = Logger()

    /** Called before the app opens an outside screen (system settings, Drive sign-in). */
    fun g() {
        ignoreNextAppStart = true
    }

    /** Whether the privacy options entry is offered; there is no consent form here. */
    fun h(): Boolean = false

    /** The SDK's logger. */
    fun f(): Logger = logger

    /** Analytics events of the SDK; nothing is sent anywhere. */
    class Analytics {
        /** Logs a named event with optional parameters. */
        fun q(name: String, vararg parameters: Any?) {
            Log.d(TAG, "event $name")
        }

        /** Logs that a purchase was started from [source] for [sku]. */
        fun m(source: String, sku: String) {
            Log.d(TAG, "purchase started $source $sku")
        }

        /** Logs that an offering was tapped on a premium screen. */
        fun track(source: String?, sku: String) {
            Log.d(TAG, "offering tapped $source $sku")
        }
    }

    /** Interstitial state: ads are placeholders here, so the flag only records the request. */
    class InterstitialState {
        var g = false
    }

    /** Billing client: keeps test SKUs but never reports a purchase. */
    class Billing {
        /** Test SKUs, by name, that a debug build may offer. */
        val j = HashMap<String, SkuCatalog.TestSku>()
    }

    /** Back press on the main screen: there is no exit ad, so the screen may always finish. */
    class ExitHandler {
        fun i(activity: android.app.Activity): Boolean = true
    }

    /** Logger of the SDK. */
    class Logger {
        fun c(message: String) {
            Log.w(TAG, message)
        }
    }

    companion object {
        internal const val TAG = "PremiumHelper"

        /** The started instance; throws if the Application has not started it. */
        fun a(): PremiumHelper = e_2.a()

        fun getInstance(): PremiumHelper = e_2.a()
    }
}

/** The R8 name under which the Application creates and starts the helper. */
class e_2(application: Application, configuration: PremiumHelperConfiguration) :
    PremiumHelper(application, configuration) {

    companion object C {
        /** The single instance, set by the Application under a lock on this companion. */
        @Volatile
        var E: e_2? = null

        fun a(): e_2 = E ?: throw IllegalStateException("PremiumHelper is not started")

        /** Starts the helper; called once, right after [E] is set. */
        fun e(instance: e_2) {
            instance.isStarted = true
            instance.application.registerActivityLifecycleCallbacks(IntroRouter(instance))
        }
    }

    /**
     * The SDK's start routing: the app launches the configured intro screen, and once the intro
     * has stored "intro_complete" in the SDK's preferences, a later launch of it opens the
     * configured main screen instead.
     */
    private class IntroRouter(private val helper: e_2) : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // A recreated intro (a language change, say) is the intro still running, not a launch.
            if (savedInstanceState != null) return
            val configuration = helper.i.configuration
            if (activity.javaClass != configuration.introActivityClass) return
            if (!helper.h.preferences.getBoolean("intro_complete", false)) return
            activity.startActivity(Intent(activity, configuration.mainActivityClass))
            activity.finish()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Second accessor of the instance, as the R8 output kept it. */
    object a_2 {
        fun a(): e_2 = C.a()
    }
}

/** The SDK's static helpers: the purchase check and the app-start guard. */
object d_2 {

    @Volatile
    private var activePurchase = false

    /** Whether the user has an active purchase. Always false unless a test set it. */
    fun b(): Boolean = activePurchase

    /** Lets a test run the app as a paying user; nothing in the app or its settings calls it. */
    @VisibleForTesting
    fun setActivePurchaseForTest(active: Boolean) {
        activePurchase = active
    }

    /** Called before an outside screen opens, so the return does not count as an app start. */
    fun a() {
        e_2.E?.g()
    }

    /** Contact support, offered from the settings list: an e-mail to the configured support address. */
    fun a(activity: android.app.Activity) {
        val address = e_2.a().i.i(premiumconfig.PremiumConfig.FIRST_SUPPORT_EMAIL)
        try {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:$address")))
        } catch (e: android.content.ActivityNotFoundException) {
            Log.w(PremiumHelper.TAG, "no mail app for $address")
        }
    }

    /** Settings actions of the SDK's own preference screen. */
    object a_2 {
        /** Opens the SDK's support screen; there is none here. */
        fun a(context: android.content.Context) {
            Log.d(PremiumHelper.TAG, "support action")
        }
    }
}

/** A purchasable offer of the premium screens, known by its SKU. */
class Offer(private val sku: String) {
    fun a(): String = sku
    fun sku(): String = sku
}
