/*
 * Builds the whole dialog in the initializer. It inflates the sorry layout, fills the title and
 * message from string resources and wires the close button. It then installs the view, turns
 * cancelling off and makes the window background transparent.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView
import com.example.voicerecorder.R

/**
 * Tells the user that the editor has nothing to work on (the recording's waveform came back
 * empty). It can't be cancelled: its close button calls [onClose], which leaves the editor, and
 * closes the dialog.
 */
class ErrorDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val onClose: () -> Unit
) {
    val dialog: Dialog = Dialog(context)

    init {
        val view = inflater.inflate(R.layout.dialog_sorry, null, false)
        view.findViewById<TextView>(R.id.dialog_title).text = context.getString(R.string.sorry)
        view.findViewById<TextView>(R.id.dialog_message).text = context.getString(R.string.recording_trim_failed)
        view.findViewById<TextView>(R.id.close_button).setOnClickListener {
            // onClose runs before dismiss, so the dialog is still showing while the caller leaves
            // the editor.
            onClose()
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.window?.let { DialogStyle.applyBackground(Color.TRANSPARENT, it) }
    }
}
