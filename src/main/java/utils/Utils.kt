/*
 * Gathers the recorder buttons' helpers on one object. Each member forwards to an app.analytics
 * function, with the extension receiver turned into a first Context parameter. toJson does the
 * same for AmplitudeSample, through recordingToJson.
 */
package utils

import android.content.Context
import android.view.View
import app.analytics.hasAllPermissions
import app.analytics.recordingToJson
import app.analytics.showInfoDialog
import app.analytics.showLottieSnackbar
import entities.AmplitudeSample
import org.json.JSONObject

/**
 * The recorder buttons' helpers, gathered on one object. Each forwards to the app's helper
 * function of the same work in app.analytics.
 */
object Utils {
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
        app.analytics.isServiceRunning(context, serviceClass)

    /**
     * Only reports what hasAllPermissions returns for this context; nothing is requested here.
     */
    fun hasAllPermissions(context: Context): Boolean = context.hasAllPermissions()

    /**
     * title may be null and is passed on as it is.
     */
    fun showInfoDialog(context: Context, title: String?, message: String) = context.showInfoDialog(title, message)

    fun showLottieSnackbar(context: Context, view: View, message: String?, animationStyle: Int, duration: Int) =
        context.showLottieSnackbar(view, message, animationStyle, duration)
}

/** The sample as the JSON object the recorder service broadcasts and the screens read back. */
fun AmplitudeSample.toJson(): JSONObject = recordingToJson(this)
