/*
 * Top-level and extension forwarders let callers use whichever call form suits them; each passes
 * its arguments through unchanged and returns the target's result. The context-free logEvent
 * reaches analytics through the default Firebase app's application context, and EventLogger only
 * wraps that function.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

// The helpers of RecorderUtils.kt in the other call forms the screens use (context passed as an
// argument instead of as receiver, or the reverse), and the few helpers the screens name that it
// lacks. Each form does the work of the one it forwards to.

fun Context.isServiceRunning(serviceClass: Class<*>): Boolean = isServiceRunning(this, serviceClass)

fun hasAllPermissions(context: Context): Boolean = context.hasAllPermissions()

fun getMissingPermissions(context: Context): ArrayList<String> = context.getMissingPermissions()

fun hideKeyboard(context: Context, view: EditText) = context.hideKeyboard(view)

fun isNetworkConnected(activity: Activity): Boolean = activity.isNetworkConnected()

fun readUiMode(activity: AppCompatActivity) = activity.readUiMode()

fun showInfoDialog(context: Context, title: String?, message: String) = context.showInfoDialog(title, message)

fun showActionDialog(activity: Activity, description: String, success: () -> Unit) =
    activity.showActionDialog(description, success)

fun showLottieSnackbar(context: Context, view: View, message: String?, animationStyle: Int, duration: Int) =
    context.showLottieSnackbar(view, message, animationStyle, duration)

fun logEvent(context: Context, name: String?, value: String?) = context.logEvent(name, value)

/**
 * Logs an event that has no parameters, for callers without a context at hand. The analytics
 * instance is reached through the default Firebase app; when Firebase is not set up the event is
 * dropped, as [logEvent] drops events whose logging fails.
 */
fun logEvent(name: String) {
    try {
        // FirebaseApp.getInstance() throws IllegalStateException when no default app has been
        // initialised. The catch below turns that, or any other logging error, into a printed
        // stack trace.
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent(name, null)
    } catch (exception: Exception) {
        exception.printStackTrace()
    }
}

/** Analytics events that carry only their name. */
object EventLogger {
    /**
     * With a single String argument and no Context receiver, this call can only resolve to the
     * context-free logEvent above.
     */
    fun log(name: String) = logEvent(name)
}

/**
 * Inside this extension, the one-argument call matches the top-level formatTimeSpaced(ms) and not
 * this zero-argument extension, so it does not recurse.
 */
fun Long.formatTimeSpaced(): String = formatTimeSpaced(this)

fun getSourceLabel(context: Context, source: Int): String = context.getSourceLabel(source)
