package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

class ItemNavigateListener(
    val owner: RecordingAdapter2,
    val itemHolder: RecordingAdapter2.ItemHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (ClickGuard.busy) return
        ClickGuard.busy = true
        ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)
        // In selection mode the tap is ignored, but the 500 ms gate is still taken.
        if (owner.inSelectionMode) {
            return
        }
        // A tap on any row other than the expanded one selects that row. Only the expanded row
        // toggles playback.
        if (itemHolder.adapterPosition != owner.expandedIndex) {
            owner.selectedIndex = itemHolder.adapterPosition
            owner.listener.onSelectionStarted()
            return
        }
        owner.togglePlayback(itemHolder.adapterPosition)
    }
}
