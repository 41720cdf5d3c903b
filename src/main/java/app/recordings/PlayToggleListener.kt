/*
 * Handles the play button of a trash row behind the shared ClickGuard lock. It folds another
 * expanded row, then lets togglePlayback start, pause or resume the tapped row.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

class PlayToggleListener(
    val owner: TrashListAdapter,
    val itemHolder: TrashListAdapter.ItemHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)
        // In selection mode the tap is ignored, but the 500 ms gate is still taken.
        if (owner.inSelectionMode) {
            return
        }
        // A tap on any row other than the expanded one selects that row and folds the one played
        // before; the tapped row then plays (its player replaces the old one), while the expanded
        // row toggles between pause and play.
        if (itemHolder.adapterPosition != owner.expandedIndex) {
            owner.selectedIndex = itemHolder.adapterPosition
            // expandedIndex is -1 when nothing is expanded and is not shifted after removals,
            // hence the range check.
            if (owner.expandedIndex in owner.items.indices) {
                owner.items[owner.expandedIndex].expanded = false
                owner.notifyItemChanged(owner.expandedIndex)
            }
        }
        // togglePlayback moves expandedIndex to this row, so the fold above has to run while it
        // still names the old one.
        owner.togglePlayback(itemHolder.adapterPosition)
    }
}
