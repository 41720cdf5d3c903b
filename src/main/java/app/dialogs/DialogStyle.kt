/*
 * Replaces a dialog window's background with a plain ColorDrawable. The second method forwards to
 * the first, so both names behave the same.
 */
package app.dialogs

import android.graphics.drawable.ColorDrawable
import android.view.Window

/**
 * The window look the app's dialogs share: their layouts draw their own rounded background, so
 * the window behind them is filled with one plain colour (transparent, 0, in every caller).
 */
object DialogStyle {
    fun applyBackground(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    /** The same as [applyBackground], under the name the sheets use. */
    fun setWindowBackground(color: Int, window: Window) = applyBackground(color, window)
}
