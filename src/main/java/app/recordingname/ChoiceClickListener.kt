/*
 * Handles three kinds of tap in one class, chosen by onClickId. Id 0 marks a tag in the name
 * sheet's tag list, and id 1 acts on the choice held by the save-options dialog's adapter. Any
 * other id works on a StartLikeProActivity and the payload object. Every branch reads its state at
 * click time, so the listener can be created once per view.
 */
package app.recordingname

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.dialogs.SaveOptionsDialog
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One listener dispatches on onClickId. The target and payload must be the types cast for that id,
 * or the cast throws ClassCastException.
 */
class ChoiceClickListener(
    private val onClickId: Int,
    private val target: Any,
    private val payload: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (onClickId) {
            0 -> {
                val tagListAdapter = target as TagListAdapter
                val tagViewHolder = payload as TagListAdapter.TagViewHolder
                // The tag comes from the holder's current adapter position, so a row that moved
                // since binding still picks its own tag.
                val tag = tagListAdapter.items[tagViewHolder.adapterPosition]
                // selected is set before the callback. notifyDataSetChanged then redraws every row
                // so the mark moves.
                tagListAdapter.selected = tag
                tagListAdapter.listener.onTagSelected(tag)
                tagListAdapter.notifyDataSetChanged()
            }
            1 -> {
                val alertDialog = target as SaveOptionsDialog
                val callbacks = payload as SaveOptionsDialog.SaveCallbacks
                // The choice is read from the dialog's adapter at tap time, not when the listener
                // was made.
                val adapter = alertDialog.adapter
                // selectedId 0 saves and 1 deletes. Any other value does nothing and leaves the
                // dialog open.
                when (adapter.selectedId) {
                    0 -> {
                        callbacks.save()
                        alertDialog.dialog.dismiss()
                    }
                    1 -> {
                        callbacks.delete()
                        alertDialog.dialog.dismiss()
                    }
                }
            }
            else -> {
                val activity = target as StartLikeProActivity
                val premiumHelper = payload as com.zipoapps.premiumhelper.e_2
                val selectedOffer = activity.c
                // A click with no c does nothing.
                if (selectedOffer != null) {
                    // Trace: when isDebugMode is true and a() is empty, the condition fails and
                    // l() runs; in every other case the block below runs.
                    if (!premiumHelper.i.b.isDebugMode() || selectedOffer.a().isNotEmpty()) {
                        val sku = selectedOffer.a()
                        premiumHelper.j.m("onboarding", sku)

                        // The value from StartLikeProActivity.a is cast to a suspend block so that
                        // launch can run it; the cast is unchecked.
                        @Suppress("UNCHECKED_CAST")
                        val purchaseBlock = StartLikeProActivity.a(premiumHelper, activity, selectedOffer, null)
                            as suspend CoroutineScope.() -> Unit
                        // lifecycleScope cancels the purchase block when the activity's lifecycle
                        // is destroyed.
                        activity.lifecycleScope.launch(block = purchaseBlock)
                    } else {
                        activity.l()
                    }
                }
            }
        }
    }
}
