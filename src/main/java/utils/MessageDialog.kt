/*
 * Builds and shows a full-width error dialog from the dialog_finish layout. The title is the error
 * string and the body is the given message. The only way out is its yes button, which hands
 * control back to the caller through onClose.
 */
package utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.example.voicerecorder.R

/**
 * Shows an error [message] that stops the screen (a recording that failed to load). The dialog
 * can't be cancelled: its button calls [onClose], where the screen closes itself, then dismisses it.
 */
fun showMessageDialog(activity: Activity, message: String, onClose: () -> Unit) {
    // Inflated with no parent, so the layout's root size is not applied; the window's setLayout
    // below sets the size instead.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_finish, null, false)
    val dialog = Dialog(activity)
    view.findViewById<TextView>(R.id.dialogTitle).text = activity.getString(R.string.error)
    view.findViewById<TextView>(R.id.descriptionTv).text = message
    // onClose runs before dismiss, so the caller starts closing its screen while the dialog is
    // still showing.
    view.findViewById<TextView>(R.id.yesButton).setOnClickListener {
        onClose()
        dialog.dismiss()
    }
    dialog.setContentView(view)
    // Full width; the height is what the content needs.
    dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    // Back presses and taps outside don't close it, which leaves the button as the only exit.
    dialog.setCancelable(false)
    // A transparent window background lets the layout's own background and shape show.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}
