/*
 * Builds the AlertDialog once, at construction, so show can be called on the same dialog
 * repeatedly. The listener interfaces chain default methods: onConfirm calls onRequest. A screen
 * can therefore override whichever of the two it uses, and Listener lets the recorder screen
 * implement the same chain under its own name.
 */
package permissions

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import com.example.voicerecorder.R

/**
 * Explains that the permissions recording needs are not granted. Confirming calls
 * [ChangesDialogListener.onConfirm], where the screen asks for them again or opens the app's
 * system settings; cancelling just closes the dialog.
 */
class ChangesDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val callback: ChangesDialogListener
) {
    /**
     * The answer to the dialog. The screens override it under the names they use, so the call
     * passes on to the next name until one is overridden.
     */
    interface ChangesDialogListener {
        /**
         * If a screen overrides neither method, confirming runs the empty onRequest and the dialog
         * just closes.
         */
        fun onConfirm() = onRequest()

        fun onRequest() {}
    }

    /** The listener under the name the recorder screen gives it. */
    interface Listener : ChangesDialogListener

    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.permissions_not_granted)
        .setMessage(R.string.permission_denied_msg)
        .setPositiveButton(R.string.confirm) { _, _ -> callback.onConfirm() }
        .setNegativeButton(R.string.cancel, null)
        .create()

    /**
     * Shows the dialog that was already built; it does not rebuild it.
     */
    fun show() = dialog.show()
}
