// Stand-in for PremiumHelper's utilities (com.zipoapps.premiumhelper.util: ChooserReceiver,
// rateSourceAction and the R8-named G_2, H_2, l_2, c_2), which no registry serves.
package com.zipoapps.premiumhelper.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Receives the target the user picked in a share chooser; nothing is reported anywhere. */
class ChooserReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("PremiumHelper", "share target chosen")
    }
}

/** Follows a positive rating; there is no store review flow here, so nothing opens. */
suspend fun rateSourceAction(fromRelaunch: Boolean, activity: Activity) {
    Log.d("PremiumHelper", "rate action, from relaunch: $fromRelaunch")
}

/** The rate dialog's positive follow-up as a coroutine block; like [rateSourceAction] it opens nothing. */
class H_2(
    private val closeOnLowRating: Boolean,
    private val activity: Activity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rateSourceAction(closeOnLowRating, activity)
    }
}

/** Opens web pages of the SDK (terms, privacy policy). */
object G_2 {
    fun n(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("PremiumHelper", "no browser for $url")
        }
    }
}

/** Shows the SDK's simple message dialogs. */
object l_2 {
    fun e(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * Watches the app's screens and, at the first screen other than [activityName] that resumes,
 * calls [callback] once.
 */
class c_2(
    activity: Activity,
    private val activityName: String?,
    private val callback: (Activity) -> Unit,
) : Application.ActivityLifecycleCallbacks {

    private val application: Application = activity.application

    override fun onActivityResumed(activity: Activity) {
        if (activity.javaClass.simpleName != activityName) {
            application.unregisterActivityLifecycleCallbacks(this)
            callback(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
