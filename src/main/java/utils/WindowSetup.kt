/*
 * Prepares an activity's window: the content is laid out inside the system bar insets, and the
 * status bar icon colour follows the night flag of the current configuration.
 */
package utils

import android.app.Activity
import android.content.res.Configuration
import androidx.core.view.WindowCompat

/**
 * Lets the screen's content sit below the system bars, with status bar icons that stay readable
 * in the current light or dark theme.
 */
fun setupWindow(activity: Activity) {
    val window = activity.window
    // true keeps the decor fitting system windows, so the content is not drawn behind the bars.
    WindowCompat.setDecorFitsSystemWindows(window, true)
    val night = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    // Light status bars mean dark icons, chosen whenever the configuration is not in night mode.
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !night
}
