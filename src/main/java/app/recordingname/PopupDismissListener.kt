/*
 * Resets the name sheet's arrow image to none whenever the tag popup is dismissed, however it
 * closes.
 */
package app.recordingname

import android.widget.PopupWindow

/** The tag popup closed: the selector's arrow goes back to its closed look (the layout's, none). */
class PopupDismissListener(private val sheet: RecordingNameSheet) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        sheet.binding.arrowIcon.setImageDrawable(null)
    }
}
