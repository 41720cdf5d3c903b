/*
 * Gives code one property through which it can dismiss or query any owner's dialog.
 */
package app.dialogs

import android.app.Dialog

/**
 * Anything that owns one shown [dialog], so a screen or a button's listener can close it without
 * knowing which dialog it is.
 */
interface DialogHolder {
    val dialog: Dialog
}
