/*
 * Handles a tap on a flag's time text: unless ClickGuard is locked, it locks it, schedules a
 * ClickGateResetTask after 500 ms and passes the duration of the flag at the holder's current
 * position to the adapter listener's onFlagClick.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard
import app.recording.ClickGateResetTask

public final class FlagClickListener(
    val adapter: FlagAdapter,
    val holder: FlagAdapter.FlagViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
        val bindingAdapterPosition = this.holder.bindingAdapterPosition
        val duration = this.adapter.flags[bindingAdapterPosition].duration
        this.adapter.listener.onFlagClick(duration)
    }
}
