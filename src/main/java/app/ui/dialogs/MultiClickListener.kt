/*
 * Handles confirm-style clicks, with id choosing both the action and the cast of target. Id 0
 * validates and commits a RenameDialog's name, id 1 deletes selected recordings in TrashActivity,
 * and any other id handles a positive rating in a RateBarDialog. Only id 1 checks and sets
 * ClickGuard.locked.
 */
package app.ui.dialogs

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import app.analytics.hideKeyboard
import app.analytics.isValidFileName
import app.utils.ClickGuard
import app.recordings.postDelayedClick
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.Trash.TrashActivity
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.util.H_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MultiClickListener(
    val target: Any,
    val id: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {

            0 -> {
                val dialog = target as RenameDialog
                val binding = dialog.binding

                val input = binding.input.text.toString().trim()

                // Blank input returns without setting any error text; the button's enabled state
                // is kept by RenameDialog's text watcher.
                if (input.trim().isEmpty()) return

                val error = binding.errorText
                val context = dialog.context

                // Trimmed, case-sensitive match against taken names shows an error and keeps the
                // dialog open. A null takenNames skips the check.
                dialog.takenNames?.forEach { item ->
                    if (input.trim() == item.trim()) {
                        error.text = context.getString(R.string.name_dialog_input_error)
                        return
                    }
                }

                // The duplicate check runs first, then filename validity. The first failure sets
                // errorText and keeps the dialog open, and RenameDialog's watcher clears that text
                // on the next valid edit.
                if (!input.isValidFileName()) {
                    error.text = context.getString(R.string.invalid_filename)
                    return
                }

                // onRename runs before dismissal, and the dismiss below also reaches
                // EditDialogDismissListener, so the callback sees onRename and then onDismiss.
                dialog.callback.onRename(input)

                // A failure while hiding the keyboard is only printed, so the dialog still closes.
                try {
                    context.hideKeyboard(binding.input)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                dialog.dialog.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                )
                dialog.dialog.dismiss()
            }

            1 -> {
                val activity = target as TrashActivity
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                postDelayedClick(Handler(Looper.getMainLooper()), 500)

                val recyclerAdapter = activity.recyclerAdapter
                if (recyclerAdapter != null && recyclerAdapter.isInSelectionMode) {

                    // When items were selected, deletion runs on the IO dispatcher in the
                    // activity's lifecycleScope while the loading sheet shows. With no selected
                    // items, nothing is launched.
                    val selectedItems = recyclerAdapter.removeSelectedItems()

                    if (selectedItems.isNotEmpty()) {
                        activity.loadingSheet.show()

                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            activity.deleteSelectedTask(activity, selectedItems)
                        }
                    }

                    // The empty view is chosen from the adapter's items right away, not after
                    // deleteSelectedTask finishes.
                    if (recyclerAdapter.items.size <= 0) {
                        activity.binding.emptyView.visibility = View.VISIBLE
                        activity.binding.recyclerView.visibility = View.GONE
                    }
                }
            }

            else -> {
                val dialog = target as RateBarDialog
                val activity = dialog.requireActivity()

                // Null arguments and a missing rate_source key both yield false. The value is
                // passed to H_2, which is launched in the activity's lifecycleScope.
                val closeOnLowRating =
                    dialog.arguments?.getBoolean("rate_source", false) ?: false

                activity.lifecycleScope.launch(
                    block = H_2(closeOnLowRating, activity, null) as suspend CoroutineScope.() -> Unit
                )

                PremiumHelper.a().h.n("positive")

                dialog.c(5, "rate")

                PremiumHelper.a().j.q("Rate_us_positive")

                dialog.d = true
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
