/*
 * Builds an AlertDialog once, at construction, with three buttons that each call one entry of the
 * listener; show only displays it. A back press or a tap outside cancels the dialog, which answers
 * the same as the cancel button.
 */
package clicklisteners

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater

/**
 * Asks what to do with the recordings [message] names: move them to the trash, delete them for
 * good, or keep them. The answer goes to [listener].
 */
class DeleteDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val message: String,
    val listener: MoveToTrashListener
) {
    /**
     * The three answers. The screens override them under the names they use, so each call passes
     * on to the next name until one is overridden.
     */
    interface MoveToTrashListener {
        /** Delete for good. */
        fun onConfirm() = onDeleteClick()

        fun onDeleteClick() = onDeleteConfirmed()

        fun onDeleteConfirmed() = onRecordingsRemoved()

        /**
         * This is the end of the delete chain. The default does nothing, so a screen that
         * overrides none of the delete names ignores that choice.
         */
        fun onRecordingsRemoved() {}

        /** Move to the trash. */
        fun onMoveToTrashClick() = onTrashConfirmed()

        fun onTrashConfirmed() = onMovedToTrash()

        /**
         * This is the end of the trash chain and, like the delete end, does nothing unless
         * overridden.
         */
        fun onMovedToTrash() {}

        /** Keep the recordings. */
        fun onCancel() {}
    }

    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(com.example.voicerecorder.R.string.trash_heading) { _, _ -> listener.onMoveToTrashClick() }
        .setNeutralButton(com.example.voicerecorder.R.string.delete_permanently) { _, _ -> listener.onConfirm() }
        .setNegativeButton(com.example.voicerecorder.R.string.cancel) { _, _ -> listener.onCancel() }
        .setOnCancelListener { listener.onCancel() }
        .create()

    fun show() = dialog.show()
}
