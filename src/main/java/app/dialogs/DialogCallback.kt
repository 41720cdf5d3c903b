/*
 * Made of default methods only, and the one decision in the chain is the null check in onSaved.
 */
package app.dialogs

import android.app.Dialog

/**
 * What the recording name sheet reports: the name and tag the user confirmed, and the sheet
 * shown and dismissed. The sheet calls [onConfirm], [onCreated] and [onDismiss]; the screens
 * override these under the names they use, so each call passes on to the next name until one is
 * overridden.
 */
interface DialogCallback {
    fun onConfirm(name: String?, tag: String) = onRenameConfirmed(name, tag)

    fun onRenameConfirmed(newName: String?, tag: String) = onSaved(newName, tag)

    fun onSaved(name: String?, tag: String) {
        // A null name ends the chain here, so onNameConfirmed, onRename and onSave only ever
        // receive a non-null name. Overriding onConfirm, onRenameConfirmed or onSaved bypasses
        // this check.
        if (name != null) onNameConfirmed(name, tag)
    }

    fun onNameConfirmed(name: String, tag: String) = onRename(name, tag)

    fun onRename(name: String, tag: String) = onSave(name, tag)

    fun onSave(name: String, tag: String) {}

    fun onCreated(dialog: Dialog) = onDialogShown(dialog)

    fun onDialogShown(dialog: Dialog) {}

    fun onDismiss(dialog: Dialog) = onDialogDismiss(dialog)

    fun onDialogDismiss(dialog: Dialog) {}
}
