/*
 * Holds a dialog together with the handlers for its six row actions, so the menu's click listeners
 * can close the dialog and call the handler.
 */
package app.dialogs2

import android.app.Dialog

/**
 * An options menu of a list row, shown as [dialog]: each of this package's click listeners, made
 * with kind 0 and a RowOptionsMenu, closes the menu and runs one of [actions].
 */
class RowOptionsMenu(val dialog: Dialog, val actions: Actions) {

    /** What the menu's rows do. */
    interface Actions {
        fun onEdit()
        fun onMove()
        fun onDetails()
        fun onRename()
        fun onShare()
        fun onDelete()
    }
}
