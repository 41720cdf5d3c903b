/*
 * Toggles a trash row's selected flag while its adapter is in selection mode, then counts the
 * selected items of type 0. If none is left, selection mode ends, every item is cleared,
 * onDeleteRequested is called and the whole list is redrawn; otherwise the listener gets the
 * selected and total type-0 counts and only the tapped row is redrawn.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

public final class SelectToggleListener(
    val owner: TrashListAdapter,
    val itemHolder: TrashListAdapter.ItemHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val adapter = this.owner
        val holder = this.itemHolder

        if (ClickGuard.locked) return
        ClickGuard.locked = true
        ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 200L)

        // ClickGuard has already been locked, so a tap outside selection mode still holds the
        // guard until its reset.
        if (!adapter.inSelectionMode) {
            return
        }

        val items = adapter.items
        val item = items[holder.adapterPosition]
        items[holder.adapterPosition].selected = !item.selected

        val selectedAudioCount = items.count { it.type == 0 && it.selected }

        val listener = adapter.listener
        // Example: with one type-0 item selected, deselecting it makes the count 0 and ends
        // selection mode.
        if (selectedAudioCount <= 0) {
            adapter.inSelectionMode = false
            for (entry in items) {
                entry.selected = false
            }
            listener.onDeleteRequested()
            adapter.notifyDataSetChanged()
            return
        }

        val totalAudioCount = items.count { it.type == 0 }

        listener.onSelectionCountChanged(selectedAudioCount, totalAudioCount)
        adapter.notifyItemChanged(holder.adapterPosition)
    }
}
