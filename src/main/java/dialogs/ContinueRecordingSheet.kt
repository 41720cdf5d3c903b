/*
 * Asks in a two-button AlertDialog whether the unfinished recording is kept and passes the answer
 * to the RecordCallback. The holder only builds the dialog; the caller shows it.
 */
package dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import app.dialogs.DialogHolder
import com.example.voicerecorder.R

/**
 * Shown on the main screen when a recording was left unfinished (the app stopped while it ran):
 * the user keeps it ([RecordCallback.onConfirm]) or discards it ([RecordCallback.onDiscard]).
 */
class ContinueRecordingSheet(
    val context: Context,
    val inflater: LayoutInflater,
    val callback: RecordCallback
) : DialogHolder {
    /** The two answers to the sheet. */
    interface RecordCallback {
        fun onConfirm()

        fun onDiscard()
    }

    /**
     * Built at construction. Closing it with back or an outside tap calls neither callback, since
     * the dialog stays cancelable.
     */
    override val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.save_recording_title)
        .setMessage(R.string.ask_save_recording_message)
        .setPositiveButton(R.string.yes) { _, _ -> callback.onConfirm() }
        .setNegativeButton(R.string.discard) { _, _ -> callback.onDiscard() }
        .create()
}
