/*
 * Wraps a bare ProgressBar in a non-cancellable Dialog built at construction. hide makes the
 * window invisible but keeps the dialog for a later show, while dismiss removes it. isShowing
 * reads false after either call.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ProgressBar

/**
 * A progress spinner that covers the screen while a long task (saving, trimming, deleting) runs,
 * and that the user can't dismiss.
 */
class LoadingSheet(val context: Context, val inflater: LayoutInflater) {
    val dialog: Dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show() = dialog.show()

    fun hide() = dialog.hide()

    fun dismiss() = dialog.dismiss()
}
