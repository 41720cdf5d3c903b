/*
 * Turns each value the trash player reports into a partial rebind of the list's expanded row,
 * passing the position, or the pause payload, to notifyItemChanged.
 */
package ui

import app.recordings.playing
import com.example.voicerecorder.screens.Trash.TrashActivity

/**
 * Shows the trash player's position in the list: a position in milliseconds moves the playing
 * row's bar and time; -223 (paused or finished) gives that row its play icon again. Positions
 * arrive only after a row was played, so the list's adapter exists by then.
 */
class ListUpdateHandler(private val activity: TrashActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Values that are not Int are ignored.
        val position = value as? Int ?: return
        val adapter = activity.recyclerAdapter
        val index = adapter.expandedIndex
        // Covers both no expanded row and a list that has shrunk, so items[index] can't go out of
        // range.
        if (index !in adapter.items.indices) return
        if (position == -223) {
            // The row's next tap must play again, as after the user's own pause.
            adapter.items[index].playing = true
            // The payload -348 tells the adapter which partial rebind to do for that row.
            adapter.notifyItemChanged(index, -348)
        } else if (position > 0) {
            adapter.notifyItemChanged(index, position)
        }
    }
}
