/*
 * Collects the recorder screen's helpers on one object so callers can write AppUtils.x(...). Every
 * member only forwards and adds no logic of its own. Most go to app.analytics. Extension functions
 * there, such as readUiMode, showLottieSnackbar and logEvent, are re-exposed with their receiver
 * as the first parameter. formatQuality goes to getQualityLabel in this package.
 */
package utils

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.analytics.getBitrateLabel
import app.analytics.getFormatLabel

import app.analytics.logEvent
import app.analytics.readUiMode
import app.analytics.showLottieSnackbar

/**
 * The recorder screen's helpers, gathered on one object. Each forwards to the app's helper
 * function of the same work in app.analytics.
 */
object AppUtils {
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
        app.analytics.isServiceRunning(context, serviceClass)

    fun formatTimeSpaced(milliseconds: Long): String = app.analytics.formatTimeSpaced(milliseconds)

    /**
     * readUiMode is an extension on AppCompatActivity; here the activity becomes a plain argument.
     */
    fun readUiMode(activity: AppCompatActivity) = activity.readUiMode()

    /** The quality setting's label, e.g. "Medium". */
    fun formatQuality(quality: Int, context: Context): String = getQualityLabel(quality, context)

    /** The bitrate's label, e.g. "128kbps". */
    fun formatBitrate(bitrate: Int): String = getBitrateLabel(bitrate)

    /** The format's short name, e.g. "M4A". */
    fun formatMimeType(mimeType: String): String = getFormatLabel(mimeType)

    fun getFreeStorageMb(): Long = app.analytics.getFreeStorageMb()

    /**
     * message may be null and is passed on unchanged, as are the style and duration codes.
     */
    fun showLottieSnackbar(context: Context, view: View, message: String?, animationStyle: Int, duration: Int) =
        context.showLottieSnackbar(view, message, animationStyle, duration)

    /**
     * name and value pass through as given, nulls included.
     */
    fun logEvent(context: Context, name: String?, value: String?) = context.logEvent(name, value)
}
