/*
 * Starts selection mode on a long press: it locks ClickGuard, marks the pressed row selected,
 * clears the expanded row, then tells the adapter's listener and redraws the list.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

class LongClickListener(
    private val adapter: TrashListAdapter,
    private val itemHolder: TrashListAdapter.ItemHolder
) :
    View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (ClickGuard.locked) return false
        ClickGuard.locked = true
        postDelayedClick(Handler(Looper.getMainLooper()), 500)
        // Once selection mode is on, later long presses are consumed but change nothing.
        if (adapter.inSelectionMode) return true

        val position = itemHolder.adapterPosition
        adapter.items[position].selected = true
        adapter.items[position].expanded = false
        adapter.items[position].playing = true
        // The bounds check skips the old expanded row when expandedIndex is -1 or past the end.
        if (adapter.expandedIndex >= 0 && adapter.expandedIndex < adapter.items.size) {
            adapter.items[adapter.expandedIndex].expanded = false
            adapter.items[adapter.expandedIndex].playing = true
        }
        adapter.inSelectionMode = true
        adapter.listener.onSelectionStarted()
        // Both indices are reset only after the old expanded row has been read above.
        adapter.selectedIndex = -1
        adapter.expandedIndex = -1
        adapter.listener.onSelectionUpdated()
        // Count only recordings, not group headers
        adapter.listener.onSelectionCountChanged(
            1, adapter.items.count { it.type == 0 })
        adapter.notifyDataSetChanged()

        return true
    }
}
