/*
 * Forwards each dismissal of a RenameDialog's Dialog to its callback's onDismiss.
 */
package app.ui.dialogs

import android.content.DialogInterface

class EditDialogDismissListener(
    val editDialog: RenameDialog
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        editDialog.callback.onDismiss()
    }
}
