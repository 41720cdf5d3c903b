/*
 * Builds a BottomSheetDialog in code from a titled column and eight text rows. Each label is
 * paired with a lambda that calls one of the callback's entry methods. Some labels come from
 * string resources and others are fixed English text.
 */
package app.dialogs2

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import app.dialogs.PlayerSheetCallback
import app.dialogs.titledColumn
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The options sheet of one [recording], opened from the recordings list and from the player:
 * continue recording, edit, rename, back up, share, details, set as ringtone and delete. A tap
 * closes the sheet and calls the matching action of [callback]. The rows are built in code.
 */
class PlayerOptionsDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val recording: MyRecording,
    val callback: PlayerSheetCallback
) {
    val sheet: BottomSheetDialog = BottomSheetDialog(context)

    /** The sheet, under the name most callers use. */
    val dialog: BottomSheetDialog
        get() = sheet

    init {
        val content = titledColumn(context, recording.name)
        // The list order is the order of the rows on screen. A new action needs only a pair here,
        // since the loop below makes its row and its click handler.
        val actions = listOf<Pair<String, () -> Unit>>(
            "Continue recording" to { callback.onContinueClick() },
            "Edit" to { callback.onEditClick() },
            context.getString(R.string.rename) to { callback.onRenameClick() },
            context.getString(R.string.backup_now) to { callback.onBackupClick() },
            context.getString(R.string.share) to { callback.onShareClick() },
            "Details" to { callback.onMoreClick() },
            context.getString(R.string.set_as_ringtone) to { callback.onRingtoneClick() },
            context.getString(R.string.delete) to { callback.delete() }
        )
        for ((label, action) in actions) {
            content.addView(TextView(context).apply {
                text = label
                // Three times the column's 16dp padding.
                minHeight = content.paddingTop * 3
                setOnClickListener {
                    // The sheet is dismissed before the action runs, so an action that opens
                    // another dialog opens it while this sheet is already closing.
                    sheet.dismiss()
                    action()
                }
            })
        }
        sheet.setContentView(content)
    }
}
