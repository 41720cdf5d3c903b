/*
 * Builds a titled two-row dialog for one trashed recording and carries out the tapped row against
 * the TrashActivity in args. Each row's action asks the activity's view model to restore or delete
 * the item and returns the id of the message to show. The shared click handler releases the player
 * and runs the action. It then updates the adapter and the empty view, closes the dialog and shows
 * the message.
 */
package dialogs3

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.analytics.dpToPx
import app.analytics.showLottieSnackbar
import app.dialogs.titledColumn
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.Trash.TrashActivity
import entities.RecordingItem

/**
 * The options of one trashed [item]: restore it to the recordings, or delete it for good. Either
 * way the row leaves the trash list (with its day header once that day is empty) and the dialog
 * closes. The views are built in code.
 */
class RecordingDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val item: RecordingItem,
    val args: TrashActivity.RecordingDialogArgs
) {
    val dialog: Dialog = Dialog(context)

    init {
        val content = titledColumn(context, item.name)
        content.addView(actionRow(context.getString(R.string.restore)) {
            args.activity.viewModel.restoreItemFromTrash(item)
            // The lambda's last expression is the string id that actionRow shows once the row is
            // handled.
            R.string.restored_successfully
        })
        content.addView(actionRow(context.getString(R.string.delete_permanently)) {
            args.activity.viewModel.deleteItemFromTrash(item.id, item.filePath)
            R.string.permanent_deleted
        })
        dialog.setContentView(content)
    }

    /** A row that runs [action] on the item, takes the row out of the list and shows the message [action] names. */
    private fun actionRow(label: String, action: () -> Int): View = TextView(context).apply {
        text = label
        val padding = context.resources.dpToPx(12f).toInt()
        setPadding(0, padding, 0, padding)
        setOnClickListener {
            val activity = args.activity
            // The file may be the one playing; the player lets go of it first.
            activity.viewModel.releasePlayer()
            val message = action()
            val adapter = activity.recyclerAdapter
            // Found by the item itself; at -1 the list is left untouched.
            val index = adapter.items.indexOf(item)
            if (index >= 0) {
                adapter.items.removeAt(index)
                adapter.notifyItemRemoved(index)
                // Runs after the removal, so the adapter sees the list without this row when it
                // checks the day's group.
                adapter.removeEmptyGroupHeader(item.daysSinceDeletion)
            }
            if (adapter.items.isEmpty()) {
                activity.binding.emptyLayout.visibility = View.VISIBLE
                activity.binding.hintText.visibility = View.GONE
            }
            dialog.dismiss()
            // Placed on the activity's root because the dialog has just closed.
            showLottieSnackbar(activity, activity.binding.root, activity.getString(message), 1, 2000)
        }
    }
}
