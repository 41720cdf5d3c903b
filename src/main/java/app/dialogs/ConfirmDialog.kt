/*
 * Builds its AlertDialog once, while the object is constructed, from the texts passed in, and
 * sends each outcome to the listener. The positive button goes to onConfirm, and the negative
 * button and cancelling both go to onCancel. Callers then call show, or close the dialog through
 * the field that DialogHolder exposes.
 */
package app.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater

/**
 * A yes/no question: [title] and [message] with a [positiveButton] and a [negativeButton].
 * The positive button calls [Listener.onConfirm], the negative one (and backing out)
 * [Listener.onCancel].
 */
class ConfirmDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val title: String,
    val message: String,
    val positiveButton: String,
    val negativeButton: String,
    val confirmListener: Listener
) : DialogHolder {
    /**
     * The answers to the question. The screens override them under the names they use, so each
     * call passes on to the next name until one is overridden.
     */
    interface Listener {
        /**
         * Each chain ends in an empty method, so a screen that overrides nothing gets no effect
         * from any button. A screen that overrides only onPositiveClick still receives the
         * confirm.
         */
        fun onConfirm() = onConfirmed()

        fun onConfirmed() = onPositiveClick()

        fun onPositiveClick() {}

        fun onCancel() = onNegativeClick()

        fun onNegativeClick() = onCancelled()

        fun onCancelled() {}
    }

    override val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton) { _, _ -> confirmListener.onConfirm() }
        .setNegativeButton(negativeButton) { _, _ -> confirmListener.onCancel() }
        .setOnCancelListener { confirmListener.onCancel() }
        .create()

    fun show() = dialog.show()
}

/** The answers of a [ConfirmDialog], under the name most screens use for them. */
typealias RingtoneCallback = ConfirmDialog.Listener
