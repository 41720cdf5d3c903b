/*
 * Handles a flag's delete button: after the ClickGuard check and lock with a 700 ms reset, it
 * reports the flag's index and duration to the adapter's listener, then removes it from the list
 * and notifies the removal.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard

public final class FlagDeleteListener(
    val adapter: FlagAdapter,
    val holder: FlagAdapter.FlagViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val flags = this.adapter.flags
        val vh = this.holder
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 700L)
        try {
            // The listener is called before removeAt, so the flag is still in the list; any
            // exception here, such as an invalid position, is printed rather than thrown.
            val pos = vh.bindingAdapterPosition
            this.adapter.listener.onFlagAction(flags[pos].index, flags[pos].duration)
            flags.removeAt(vh.bindingAdapterPosition)
            this.adapter.notifyItemRemoved(vh.bindingAdapterPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
