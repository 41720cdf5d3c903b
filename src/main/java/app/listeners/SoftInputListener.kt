/*
 * Acts only when the keyboard opens while the popup is showing. A closing keyboard, or an opening
 * one over a hidden popup, changes nothing, and the popup is never reopened here.
 */
package app.listeners

import app.recordingname.RecordingNameSheet
import softinput.KeyboardVisibilityListener

/**
 * Watches the keyboard over the recording name sheet: when the keyboard opens while the tag popup
 * is up, the popup closes, so it never stays over the typing.
 */
class SoftInputListener(private val sheet: RecordingNameSheet) : KeyboardVisibilityListener {
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isOpen && sheet.popup.isShowing) {
            sheet.popup.dismiss()
        }
    }
}
