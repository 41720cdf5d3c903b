/*
 * Handles the tap on a trash row's select button behind the shared ClickGuard lock. It passes a
 * main-thread handler and 500 ms to ValidatorHelper.postDelayedClick. It then gives the row's item
 * to onItemShared and records the row's position in pendingRemoveIndex, which resetPlaybackState
 * later removes.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

class ItemShareListener(
    val owner: TrashListAdapter,
    val itemHolder: TrashListAdapter.ItemHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)
        // Sharing is blocked in selection mode, and the gate is still taken.
        if (owner.inSelectionMode) {
            return
        }
        val item = owner.items[itemHolder.adapterPosition]
        owner.listener.onItemShared(item)
        // The position is read again after the callback and stored as the row to remove later.
        owner.pendingRemoveIndex = itemHolder.adapterPosition
    }
}
