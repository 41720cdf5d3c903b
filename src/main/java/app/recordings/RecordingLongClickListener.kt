/*
 * Turns a long press on a recording row into the start of multi-selection. Any playback tracked by
 * playingPosition is stopped first: the listener is told, the playing recording's flags are reset
 * and playingPosition becomes -1. Then selectItem selects the pressed row.
 */
package app.recordings

import android.view.View

class RecordingLongClickListener(
    private val adapter: RecordingAdapter,
    private val holder: RecordingAdapter.RecordingViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val playingPosition = adapter.playingPosition
        val recordings = adapter.recordings
        val listener = adapter.listener
        // Both paths return selectItem's result, so the press counts as handled only when
        // selection mode was newly entered.
        return if (playingPosition >= 0 && playingPosition < recordings.size) {
            listener.onPlayingChanged(true)
            recordings[adapter.playingPosition].isStarred = false
            recordings[adapter.playingPosition].valid = true
            adapter.playingPosition = -1
            selectItem()
        } else selectItem()
    }

    /**
     *  This method controls the behavior on Long click by enabling selection mode,
     *  selecting the clicked item and notifying the listener.
     */

    private fun selectItem(): Boolean {

        var selectionModeChanged = false
        val recordings = adapter.recordings
        val listener = adapter.listener
        val selectedPositions = adapter.selectedPositions
        val position = holder.absoluteAdapterPosition
        if (position > -1 && position < recordings.size) {
            // When selection mode is already on, nothing changes and false is returned.
            if (!adapter.selectionMode) {
                adapter.selectionMode = true
                selectedPositions[position] = recordings[position]
                recordings[position].selected = true
                adapter.notifyDataSetChanged()
                listener.onSelectionChanged()
                listener.onSelectedCountChanged(selectedPositions.size)
                selectionModeChanged = true
            }
        }

        return selectionModeChanged
    }


}
