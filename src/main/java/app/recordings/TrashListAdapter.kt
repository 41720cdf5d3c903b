/*
 * Shows the trash list, where recordings and their group headers share one list, and drives inline
 * playback of the expanded row. Per-holder listeners (PlayToggleListener, ItemShareListener,
 * SelectToggleListener, LongClickListener, SwitchClickListener and SeekBarListener) change the
 * index fields, call togglePlayback and report to the Listener. Changes to the playback display
 * arrive as notifyItemChanged payloads, either positive progress values or negative command codes,
 * and the partial onBindViewHolder applies them without a full rebind. Rows leave through
 * removeSelectedItems or resetPlaybackState. Both then call removeEmptyGroupHeader, so a group
 * left without recordings also loses its header.
 */
package app.recordings

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.analytics.formatTimeShort
import app.analytics.getFormatLabel
import com.example.voicerecorder.R
import entities.RecordingItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Adapter over one flat list that holds both recordings and group header rows. Per-row state
 * (expanded, playing, selected) lives on each RecordingItem, and the index fields below only point
 * at rows.
 */
class TrashListAdapter(
    inflater: LayoutInflater,
    val items: ArrayList<RecordingItem>,
    val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The host screen's side: the row listeners and the seek bar report shares, play, pause,
     * resume and seek through it.
     */
    interface Listener {
        fun onItemShared(item: RecordingItem)
        fun onPlay(filePath: String, fileName: String)
        fun onPause()
        fun onResume()
        fun onSeekStarted()
        fun onSeek(progress: Int)
        fun onSelectionUpdated()
        fun onDeleteRequested()
        fun onSelectionStarted()
        fun onSelectionCountChanged(mode: Int, count: Int)
    }

    /**
     * These must match the values stored in RecordingItem.type. LongClickListener also compares
     * against the literal 0.
     */
    private val TYPE_ITEM = 0
    private val TYPE_GROUP_HEADER = 1

    /**
     * The index fields hold adapter positions, and -1 means none. They are not shifted when rows
     * are removed, so readers bounds-check them before use.
     */
    var inSelectionMode = false
    // The trash screen's listeners name the selection mode this way.
    var isInSelectionMode: Boolean
        get() = inSelectionMode
        // Named apart from inSelectionMode's setter, which has the same JVM name.
        @JvmName("setIsInSelectionMode")
        set(value) { inSelectionMode = value }
    /**
     * The row showing its player controls; togglePlayback sets it, and every -2984 bind reads it.
     */
    var expandedIndex = -1
    /**
     * PlayToggleListener writes the tapped row here when it differs from the expanded one.
     */
    var selectedIndex = -1
    var playingIndex = -1
    /**
     * ItemShareListener stores the shared row here; resetPlaybackState removes that row and clears
     * the field to -1.
     */
    var pendingRemoveIndex = -1
    /** The last playback position given to the expanded row's bar; a full rebind shows it again. */
    var playbackPosition = 0
    /**
     * Null until the first holder is created; a header bound while it is null gets null text.
     */
    var context: Context? = null

    /**
     * Removes the header of groupIndex once no recording with that groupKey is left. Only the
     * first matching header is removed, and the loop has to stop there because the indices range
     * was taken before the list shrank.
     */
    fun removeEmptyGroupHeader(groupIndex: Int) {
        // An empty list has no header to remove, so the count is skipped.
        if (items.isEmpty()) return

        // Counts the recordings still in the group. Rows [header 3, item 3] with groupIndex 3 give
        // 1, so the header stays; [header 3] alone gives 0, so the header is dropped.
        val itemsInGroup = items.count {
            it.type == TYPE_ITEM && it.groupKey == groupIndex
        }
        Log.d("RECYCLER_COUNT", itemsInGroup.toString())
        if (itemsInGroup <= 0) {
            for (i in items.indices) {
                if (items[i].type == TYPE_GROUP_HEADER && items[i].groupKey == groupIndex) {
                    items.remove(items[i])
                    // The header's own position is reported, which keeps the list animation in
                    // step with the removal.
                    notifyItemRemoved(i)
                    break
                }
            }
        }
    }

    /**
     * Deletes every selected row and returns the deleted rows in list order. Header checks run
     * only after the removal, so the count no longer sees the deleted recordings. lastGroup skips
     * repeat checks only for consecutive rows from the same group, and a repeated check finds no
     * header and does nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeSelectedItems(): ArrayList<RecordingItem> {
        val removedItems = ArrayList<RecordingItem>()
        val iterator = items.iterator()

        // Collects the selected rows in list order before anything is removed.
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.selected) {
                removedItems.add(item)
            }
        }
        // removeIf uses the same test, so exactly the collected rows leave the list.
        items.removeIf { it.selected }


        // Trace: removed rows from groups 2, 2, 5, 2 check group 2, then group 5, then group 2
        // again.
        var lastGroup = -1

        removedItems.forEach { recordingItem: RecordingItem ->
            val currentGroup = recordingItem.groupKey
            if (currentGroup != lastGroup) {
                removeEmptyGroupHeader(currentGroup)
                lastGroup = currentGroup
            }
        }
        // A full refresh covers the bulk removal, on top of the removal events
        // removeEmptyGroupHeader already posted for headers.
        notifyDataSetChanged()
        return removedItems
    }

    /**
     * Header rows show a single count line.
     */
    inner class GroupHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countText: TextView = view.findViewById(R.id.countText)
    }

    // Group headers use a negative view type, recordings use their position
    override fun getItemViewType(position: Int): Int {
        // Trace: a header at position 4 gives -1 and a recording at position 4 gives 4. All
        // headers therefore share one view type, while each recording position has its own.
        return if (items[position].type == TYPE_GROUP_HEADER)
            -1
        else
            position
    }

    override fun getItemCount() = items.size

    /**
     * On a collapsed row this expands it, calls onPlay and sends -2984. On an expanded row it
     * alternates between onPause and onResume. expandedIndex is set first because the -2984 bind
     * reads items[expandedIndex].
     */
    fun togglePlayback(position: Int) {
        val item = items[position]
        expandedIndex = position
        // Trace: a first tap expands the row with playing false and sends -2984. The next tap sees
        // playing false, calls onResume, sets playing true and sends -348. The tap after that
        // calls onPause, sets playing false and sends -2984.
        if (item.expanded) {
            if (item.playing) {
                listener.onPause()
                item.playing = false
                notifyItemChanged(position, -2984)
            } else {
                listener.onResume()
                item.playing = true
                notifyItemChanged(position, -348)
            }
        } else {
            item.expanded = true
            item.playing = false
            // The trash screen's listener takes the row's id (to tell rows apart), then its file.
            listener.onPlay(item.id, item.filePath)
            notifyItemChanged(position, -2984)

        }
    }

    /**
     * Collapsing happens first, while expandedIndex still refers to the list before removal. The
     * pending row is dropped next, and only then is its group checked, so the count no longer
     * includes it. Both indexes go back to -1 even when they were out of range.
     */
    fun resetPlaybackState() {
        // On an empty list the early return leaves expandedIndex and pendingRemoveIndex at their
        // old values.
        if (items.isEmpty()) return
        // Collapse the expanded item
        if (expandedIndex in 0 until items.size) {
            // Collapsed rows carry playing = true, the same values LongClickListener writes when
            // it collapses a row.
            items[expandedIndex].playing = true
            items[expandedIndex].expanded = false
            // A full rebind, so the collapsed branch of onBindViewHolder hides the bar and zeroes
            // it.
            notifyItemChanged(expandedIndex)
        }

        // Remove the item pending removal
        if (pendingRemoveIndex in 0 until items.size) {
            // The row is kept before removeAt so that its groupKey is still known for the header
            // check.
            val recordingItem = items[pendingRemoveIndex]
            items.removeAt(pendingRemoveIndex)
            notifyItemRemoved(pendingRemoveIndex)
            removeEmptyGroupHeader(recordingItem.groupKey)
        }
        pendingRemoveIndex = -1
        expandedIndex = -1
    }

    /**
     * Partial bind that reads only payloads[0], as an Int. Positive values are playback progress
     * in the same unit as durationMs, and negative values are command codes. Any other holder, or
     * an empty payload list, falls back to a full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        if (payloads.isNotEmpty() && holder is ItemHolder) {
            // payloads[0] must be a non-null Int; any other payload makes this cast throw.
            val progress = payloads[0] as Int

            // Zero is neither progress nor a code, so a payload of 0 changes nothing.
            if (progress > 0) {
                playbackPosition = progress
                holder.progressBar.progress = progress
                holder.elapsedText.text = formatTimeShort(progress.toLong())
            }

            // The negative codes must match exactly; a negative value not listed here changes
            // nothing.
            when (progress) {
                -348 -> holder.playButton.setImageResource(R.drawable.play)
                -763 -> {
                    holder.playButton.setImageResource(R.drawable.play)
                    // -763 fills the bar to its max (a max of 95000 sets progress to 95000) but
                    // leaves the elapsed label unchanged.
                    holder.progressBar.progress = holder.progressBar.max
                }

                -2984 -> {
                    holder.playButton.setImageResource(R.drawable.pause_block)
                    holder.pausedGroup.visibility = View.GONE
                    holder.playingGroup.visibility = View.VISIBLE
                    // The note line is hidden while the player controls are shown.
                    holder.infoText.visibility = View.GONE

                    // This reads expandedIndex rather than position, so expandedIndex must point
                    // at a valid row whenever -2984 is sent. For example, a durationMs of 95000
                    // gives a bar max of 95000.
                    val totalMs = items[expandedIndex].durationMs.toInt()
                    holder.progressBar.max = totalMs
                    holder.totalText.text = formatTimeShort((items[expandedIndex].durationMs))
                }
                -3348 -> {
                    // -3348 resets the icon and both time labels but leaves the bar and the
                    // visible group as they are.
                    if (items[position].note == "None") holder.infoText.visibility = View.GONE
                    else holder.infoText.visibility = View.VISIBLE
                    holder.playButton.setImageResource(R.drawable.play)
                    holder.totalText.text = formatTimeShort(0)
                    holder.elapsedText.text = formatTimeShort(0)
                }
                -33348 -> {
                    // -33348 does what -3348 does, and also clears the bar and switches back to
                    // the paused group.
                    if (items[position].note == "None") holder.infoText.visibility = View.GONE
                    else holder.infoText.visibility = View.VISIBLE
                    holder.playButton.setImageResource(R.drawable.play)
                    holder.progressBar.progress = 0
                    holder.progressBar.max = 0
                    holder.totalText.text = formatTimeShort(0)
                    holder.elapsedText.text = formatTimeShort(0)
                    holder.playingGroup.visibility = View.GONE
                    holder.pausedGroup.visibility = View.VISIBLE
                }


            }
            // Returning here skips the full bind, so the title, date and selection display set
            // earlier stay as they were.
            return
        }

        // The default payload handling calls the two-argument onBindViewHolder below.
        super.onBindViewHolder(holder, position, payloads)
    }


    /**
     * Holds a recording row's views and attaches all of its listeners once, at creation.
     * PlayToggleListener and ItemShareListener read adapterPosition on each tap, so binding never
     * has to rewire them.
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playButton: ImageView = view.findViewById(R.id.playButton)
        val titleText: TextView = view.findViewById(R.id.titleText)
        val infoText: TextView = view.findViewById(R.id.infoText)
        val durationText: TextView = view.findViewById(R.id.durationText)
        val sizeText: TextView = view.findViewById(R.id.sizeText)
        val dateText: TextView = view.findViewById(R.id.dateText)
        val selectButton: ImageView = view.findViewById(R.id.selectButton)
        val progressBar: SeekBar = view.findViewById(R.id.progressBar)
        val playingGroup: Group = view.findViewById(R.id.playingGroup)
        val pausedGroup: Group = view.findViewById(R.id.pausedGroup)
        val elapsedText: TextView = view.findViewById(R.id.elapsedText)
        val totalText: TextView = view.findViewById(R.id.totalText)


        init {
            val itemRoot = view.findViewById<ConstraintLayout>(R.id.itemRoot)
            val infoButton = view.findViewById<ImageView>(R.id.infoButton)
            itemRoot.setOnLongClickListener(LongClickListener(this@TrashListAdapter, this))
            infoButton.setOnClickListener(SwitchClickListener(this@TrashListAdapter, 0))

            itemRoot.setOnClickListener(SelectToggleListener(this@TrashListAdapter, this))
            playButton.setOnClickListener(PlayToggleListener(this@TrashListAdapter, this))
            selectButton.setOnClickListener(ItemShareListener(this@TrashListAdapter, this))
            // A SeekBarListener is created per holder and takes the adapter as an argument, so
            // every row's bar reports to the same Listener.
            progressBar.setOnSeekBarChangeListener(SeekBarListener(this@TrashListAdapter))
        }


        /**
         * Reports drags of a row's bar. It calls onSeekStarted when a drag begins and onSeek with
         * the final value when it ends. It then calls onPause if the row at expandedIndex is
         * expanded and its playing flag is false.
         */
        inner class SeekBarListener(private val adapter: TrashListAdapter) :
            SeekBar.OnSeekBarChangeListener {

            /**
             * Intermediate values during a drag, and all programmatic changes, are not reported.
             */
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                adapter.listener.onSeekStarted()
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                // bar is nullable in the interface; a null bar reports nothing, not even onSeek.
                if (bar == null) return
                val finalProgress = bar.progress

                adapter.listener.onSeek(finalProgress)

                // expandedIndex may be -1 or past the end after removals, so it is bounds-checked
                // before the row's flags are read.
                if (adapter.expandedIndex >= 0 &&
                    adapter.expandedIndex < adapter.items.size &&
                    adapter.items[adapter.expandedIndex].expanded &&
                    !adapter.items[adapter.expandedIndex].playing
                ) {
                    adapter.listener.onPause()
                }
            }
        }
    }

    /**
     * context is kept for header binding. onCreateViewHolder always runs before a holder is bound,
     * so it is set by then.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        // Any non-negative type is a recording, because getItemViewType returns the position for
        // those. A recording holder is therefore only rebound at the position it was created for.
        if (viewType >= 0) {
            // Recordings inflate item_recording and headers inflate item_group_header; the parent
            // is passed only for layout params and the view is not attached to it.
            val view = inflater.inflate(R.layout.item_recording, parent, false)
            return ItemHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_group_header, parent, false)
            return GroupHeaderHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both the holder class and the row's type are checked, so a mismatch leaves the holder as
        // it was.
        if (holder is ItemHolder) {
            if (items[position].type == TYPE_ITEM) {
                val recordingItem = items[position]

                holder.titleText.text = recordingItem.title
                holder.durationText.text = formatTimeShort(recordingItem.durationMs)
                holder.sizeText.text = getFormatLabel(recordingItem.format)


                // Locale.ENGLISH keeps the digits Western regardless of the device locale.
                val date = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(
                    Date(recordingItem.dateMillis)
                )
                holder.dateText.text = date
                // The note is set even when hidden, because -3348 and -33348 only change the
                // line's visibility and rely on this text.
                holder.infoText.text = recordingItem.note


                // A note equal to "None" means no note, so the info line is hidden.
                if (items[position].note == "None") holder.infoText.visibility = View.GONE
                else holder.infoText.visibility = View.VISIBLE

                if (items[position].expanded) {
                    holder.pausedGroup.visibility = View.GONE
                    holder.playingGroup.visibility = View.VISIBLE
                    // An expanded row with playing true shows the play icon, and one with playing
                    // false shows the pause icon; togglePlayback's -348 and -2984 produce the same
                    // pairing.
                    if (items[position].playing) holder.playButton.setImageResource(R.drawable.play)
                    else holder.playButton.setImageResource(R.drawable.pause_block)
                } else {
                    holder.playButton.setImageResource(R.drawable.play)
                    holder.pausedGroup.visibility = View.VISIBLE
                    holder.playingGroup.visibility = View.GONE
                }
                // In selection mode the play button is hidden and the paused group is forced
                // visible, overriding the expanded state set above.
                if (inSelectionMode) {
                    // In selection mode the select button stops taking clicks and shows the row's
                    // check state instead.
                    holder.selectButton.isClickable = false
                    holder.playButton.visibility = View.GONE
                    if (items[position].selected) holder.selectButton.setImageResource(R.drawable.selected_item_check)
                    else holder.selectButton.setImageResource(R.drawable.unselected_item_check)

                    holder.pausedGroup.visibility = View.VISIBLE; holder.playingGroup.visibility =
                        View.GONE
                } else {
                    holder.playButton.visibility = View.VISIBLE
                    holder.selectButton.isClickable = true
                    // Outside selection mode the select button is clickable again, and its taps
                    // reach ItemShareListener.
                    holder.selectButton.setImageResource(R.drawable.add_frame_bottom_sheet_item)
                }


                // This block runs last, so it decides the final icon and info visibility for
                // expanded rows. The bar max is durationMs converted to Int.
                if (items[position].expanded) {
                    val total = recordingItem.durationMs
                    holder.infoText.visibility = View.GONE
                    // A durationMs of 95000 sets a max of 95000; toInt keeps only the low 32 bits,
                    // so a duration beyond Int.MAX_VALUE ms would not fit.
                    holder.progressBar.max = total.toInt()
                    holder.progressBar.visibility = View.VISIBLE
                    if (items[position].playing) {
                        // Only a row with playing true gets playbackPosition back; otherwise the
                        // bar keeps its current progress.
                        holder.progressBar.progress = playbackPosition
                        holder.playButton.setImageResource(R.drawable.play)
                    } else {
                        holder.playButton.setImageResource(R.drawable.pause_block)
                    }
                } else {
                    if (items[position].note == "None") holder.infoText.visibility = View.GONE
                    else holder.infoText.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                    // Zeroing max and progress clears what the holder showed while it was
                    // expanded.
                    holder.progressBar.max = 0
                    holder.progressBar.progress = 0
                    holder.playButton.setImageResource(R.drawable.play)

                }


            }
        } else if (holder is GroupHeaderHolder) {
            if (items[position].type == TYPE_GROUP_HEADER) {
                // recordings_count is formatted with the header row's dateMillis as its argument.
                holder.countText.text = context?.getString(
                    R.string.recordings_count,
                    items[position].dateMillis
                )
            }
        }
    }

}
