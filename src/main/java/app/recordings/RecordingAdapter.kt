/*
 * Shows recordings in a RecyclerView and keeps per-row playback and selection state in the
 * MyRecording objects themselves: starred marks the row in play, valid makes that row show the
 * play icon rather than the pause icon, and selected marks it as checked. Changes reach rows as
 * small Int payloads through notifyItemChanged, and the payload bind redraws only the views each
 * code touches. A payload it does not handle falls back to a full bind. Listeners wired in each
 * holder, such as PlayButtonClickListener, update the flags and positions and call back through
 * RecordingListener. updatePlaybackSelection and markPlaybackPaused change the playing row from
 * the adapter side.
 */
package app.recordings

import android.annotation.SuppressLint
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

import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording

import app.analytics.formatTimeShort
import app.analytics.getFormatLabel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * listener receives every playback and selection request raised by the rows' click and seek-bar
 * handlers.
 */
class RecordingAdapter(
    val listener: RecordingListener
) : RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder>() {

    /**
     * While true, the play listener ignores taps, binds show check icons instead of the add icon,
     * and the full bind hides the play button.
     */
    var selectionMode = false
    /**
     * Cleared when removePendingItem removes a row, and exposed as actionItem.
     */
    var activeRecording: MyRecording? = null
    /**
     * updateRecordings mutates this same instance, and every position field below indexes into it.
     */
    val recordings = arrayListOf<MyRecording>()

    //meta
    var showControls = false

    //selection
    val selectedPositions = hashMapOf<Int, MyRecording>()
    var selectAllActive = false

    //ui state
    var playingPosition = -1
    /**
     * Set by the play listener when a row is tapped while another plays; updatePlaybackSelection
     * starts it and resets it to -1. Like playingPosition, -1 means none.
     */
    var pendingPlayPosition = -1

    //pending deletion
    var pendingDeletePosition = -1

    // The names the recordings tab and the main screen's listeners use for the state above.
    var isSelectionMode: Boolean
        get() = selectionMode
        // Named apart from selectionMode's setter, which has the same JVM name.
        @JvmName("setIsSelectionMode")
        set(value) { selectionMode = value }
    /**
     * Read-only aliases: actionPosition is the row removePendingItem removes, and actionItem is
     * the recording held in activeRecording.
     */
    val actionPosition: Int get() = pendingDeletePosition
    val actionItem: MyRecording? get() = activeRecording

    /**
     * Two members have defaults that forward to other members, so an implementer gets stop and
     * row-click handling for free unless it overrides them.
     */
    interface RecordingListener {
        fun onRecordingSelected(recording: MyRecording)
        fun onSelectionChanged()
        fun onRecordingUpdated(recording: MyRecording)
        fun onSelectedCountChanged(selectedCount: Int)

        fun onSelectionCleared()

        fun onPlayingChanged(isPlaying: Boolean)

        //playback commands
        fun onPlayRequested(filePath: String)
        fun onPauseRequested(toResume: Boolean)
        /**
         * Unless overridden, stop is forwarded to onResumeRequested; the play listener calls it on
         * the starred row when that row's valid flag is set.
         */
        fun onStopRequested() = onResumeRequested()

        /** The playing row's play button on a paused row: playback goes on. */
        fun onResumeRequested()
        /**
         * invalidate is true when the playing row's valid flag is false, as the seek-bar handler
         * computes it.
         */
        fun onSeekTo(position: Int, invalidate: Boolean)

        /** A tap on a row outside selection mode: the recording opens in the player. */
        fun onRecordingClicked(recording: MyRecording) = onRecordingUpdated(recording)
    }


    override fun getItemCount(): Int = recordings.size

    /**
     * Using the position as view type gives every row its own type, so a recycled holder is only
     * rebound to the position it was first created for.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * Unchecks every row and sends each a -327 payload, which redraws only the check icon;
     * selectionMode itself is left as it was.
     */
    fun deselectAll() {
        for (i in recordings.indices) {
            recordings[i].selected = false
            notifyItemChanged(i, -327)
        }
        selectedPositions.clear()
        selectAllActive = false
    }

    /**
     * Leaves selection mode and unchecks the rows recorded in selectedPositions, skipping keys
     * outside the current list. The full rebind brings the play buttons back, and because starred
     * and valid are kept, the playing row shows its playing group again.
     */
    fun clearSelection() {
        selectionMode = false

        // Reset per-item flags
        if (selectedPositions.isNotEmpty()) {
            selectedPositions.keys.forEach { index ->
                if (index in 0..recordings.lastIndex) {
                    recordings[index].selected = false
                }
            }
            selectedPositions.clear()
        }

        // Playing state is not reset

        notifyDataSetChanged()
    }

    /**
     * Takes the fast path only when the size and controls flag are unchanged and every position
     * keeps its id, duration, size and format; then only rows whose display fields differ are
     * replaced and sent a -340 payload. Any other case replaces the whole list and rebinds
     * everything.
     */
    fun updateRecordings(newList: List<MyRecording>, controls: Boolean) {
        val listIdx = arrayListOf<Int>()
        var current = recordings
        // showControls can only differ from controls on the else branch, which sets it, so the two
        // match after every call.
        if (current.size == newList.size && showControls == controls) {
            var sameItems = true
            for (i in current.indices) {
                val recording = current[i]
                val incoming = newList[i]
                // One mismatched identity field at any position abandons the fast path for a full
                // reset.
                if (recording.id != incoming.id || recording.duration != incoming.duration ||
                    recording.size != incoming.size || recording.format != incoming.format) {
                    sameItems = false
                    break
                }
                else {
                    // Same identity but a different selected, uploadState, filePath, name or tag
                    // value queues the row for a partial refresh.
                    if (current[i].selected != newList[i].selected ||
                        current[i].uploadState != newList[i].uploadState || (current[i].filePath!= newList[i].filePath)
                                || current[i].name!= newList[i].name || (current[i].tag!= newList[i].tag)
                    ) {
                        listIdx.add(i)
                    }
                }
            }
            //same items: refresh only the changed rows
            if (sameItems) {
                if(listIdx.isNotEmpty()) {
                    for (idx in listIdx) {
                        // The incoming object takes the old row's selected, valid and starred
                        // flags, so checked and playing state survive the swap; apply changes that
                        // object inside newList too. For example, with three rows where only row 1
                        // was renamed, row 1 is replaced and sent -340 while rows 0 and 2 are
                        // untouched.
                        current[idx] = newList[idx].apply {
                            selected = current[idx].selected
                            valid= current[idx].valid
                            starred = current[idx].starred
                        }
                        notifyItemChanged(idx, -340)
                    }
                }

                // Returning here skips the full reset even when no row changed.
                return
            }
        }
        else{
            showControls = controls
        }

        // current is the same list as recordings, so these calls replace the adapter's data in
        // place.
        current.clear()
        current.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Removes the row at pendingDeletePosition and clears activeRecording. An index outside the
     * list throws at removeAt, before activeRecording is cleared, and the exception is only
     * printed.
     */
    fun removePendingItem() {
        if (pendingDeletePosition != -1) {
            try {
                Log.d("ITEMFORACTION", "AVAILABLE")
                recordings.removeAt(pendingDeletePosition)
                activeRecording = null
                notifyItemRemoved(pendingDeletePosition)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks the playing row as showing the play icon and sends -321, which sets that icon and
     * moves the seek bar to the recording's duration. With no row in play it does nothing.
     */
    fun markPlaybackPaused() {
        val position = playingPosition
        val items = recordings
        if(position>=0 && position<items.size) {
            items[playingPosition].valid= true
            notifyItemChanged(playingPosition, -321)
        }
    }

    /**
     * Moves playback from the current row to the queued one. Example: playingPosition 2 and
     * pendingPlayPosition 5 unstar row 2 and fully rebind it, then star row 5, request its file
     * and send it -341, leaving playingPosition 5 and pendingPlayPosition -1. With nothing queued
     * it only clears the current row.
     */
    fun updatePlaybackSelection(){
        var position = playingPosition
        var items = recordings
        if(position >= 0 && position < items.size) {
            items[playingPosition].starred = false
            items[playingPosition].valid = true
            // No payload here, so the row gets a full bind, which shows its idle group now that
            // starred is false.
            notifyItemChanged(playingPosition)
            playingPosition = -1
        }
        position = pendingPlayPosition
        if(position>-1 && position<items.size) {
            items[pendingPlayPosition].starred = true
            items[pendingPlayPosition].valid= false
            val filePath = items[pendingPlayPosition].filePath
            listener.onPlayRequested(filePath)
            notifyItemChanged(pendingPlayPosition, -341)
            // Set after the notify, but the -341 branch reads playingPosition at bind time, which
            // comes on a later layout pass.
            playingPosition= pendingPlayPosition
            pendingPlayPosition = -1
        }
    }

    /**
     * Sets the upload views from state i. With showControls off both are hidden whatever i is;
     * 2310 shows the static icon, 2311 shows and plays the animation, 2312 hides both, and any
     * other value leaves the views as they were.
     */
    fun updateControls(i:Int, holder: RecordingViewHolder){
        if(!showControls) {
            holder.waveIcon.visibility = View.GONE
            holder.waveAnimation.apply {
                visibility = View.GONE
                cancelAnimation()
            }
            return
        }
        when(i){
            2310 -> {
                holder.waveIcon.visibility = View.VISIBLE
                holder.waveAnimation.apply {
                    visibility = View.GONE
                    cancelAnimation()
                }
                holder.waveIcon.setImageResource(R.drawable.baseline_cloud_done_24)
            }
            2311-> {
                holder.waveAnimation.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                }
                holder.waveIcon.visibility = View.GONE
            }
            2312 -> {
                holder.waveIcon.visibility = View.GONE
                holder.waveAnimation.apply {
                visibility = View.GONE
                cancelAnimation()
            }
            }
        }
    }

    /**
     * Full bind, used when a row is first shown, after notifyDataSetChanged and for payloads the
     * payload bind does not handle; it sets every view from the row's fields.
     */
    override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
        val items = recordings
        holder.titleText.text = items[position].name
        updateControls(items[position].uploadState, holder)
        holder.durationText.text = formatTimeShort(items[position].duration)
        holder.sizeText.text = getFormatLabel(items[position].format)
        val modifiedAt = items[position].lastModified
        // lastModified is read as epoch milliseconds and printed day/month/year in the device's
        // default time zone.
        val lastModified = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date(modifiedAt))
        holder.dateText.text = lastModified

        // A tag equal to the literal None hides the subtitle.
        val notNone = items[position].tag != "None"
        val tagTv = holder.subtitleText
        if (notNone) {
            tagTv.apply {
                visibility = View.VISIBLE
                text = items[position].tag
            }
        }else tagTv.visibility= View.GONE

        // On the starred row, valid picks the play icon and its absence the pause icon; every
        // other row shows the play icon and its idle group.
        val isPlayingItem = items[position].starred
        val playingGroup = holder.playingGroup
        val idleGroup = holder.idleGroup
        val playButton = holder.playButton
        if (isPlayingItem) {
            idleGroup.visibility = View.GONE
            playingGroup.visibility = View.VISIBLE
            if(items[position].valid) {
                playButton.setImageResource(R.drawable.baseline_play_arrow_24)
            }else{
                playButton.setImageResource(R.drawable.baseline_pause_24)
            }
        } else {
            playButton.setImageResource(R.drawable.baseline_play_arrow_24)
            idleGroup.visibility = View.VISIBLE
            playingGroup.visibility = View.GONE
        }
        //selection mode
        if(selectionMode){
            if(idleGroup.visibility==View.GONE){
                idleGroup.visibility= View.VISIBLE
                playingGroup.visibility= View.GONE
                playButton.setImageResource(R.drawable.baseline_play_arrow_24)
            }
            playButton.visibility= View.GONE
            val check = holder.selectCheck
            if(items[position].selected) {
                check.setImageResource(R.drawable.baseline_check_circle_outline_24)
            }
            else{
                check.setImageResource(R.drawable.baseline_circle_24)
            }
            check.isClickable= false
        }
        else{
            playButton.visibility= View.VISIBLE
            val check = holder.selectCheck
            check.isClickable= true
            check.setImageResource(R.drawable.baseline_add_circle_outline_24)
        }
    }

    /**
     * viewType is ignored, so every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recording, parent, false)
        return RecordingViewHolder(view)
    }

    /**
     * Only payloads[0] is read, and it must be an Int. A positive value is playback progress for
     * the seek bar and elapsed text, and negative codes pick one of the redraws below. Zero and
     * unknown codes fall through to the full bind.
     */
    override fun onBindViewHolder(holder: RecordingViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val state = payloads[0] as Int
            val elapsedText = holder.elapsedText
            val items = recordings
            val bar = holder.seekBar
            // For example, 1500 sets the bar's progress to 1500 and the elapsed text to
            // formatTimeShort(1500).
            if(state>0){
                bar.progress= state
                elapsedText.text= formatTimeShort(state.toLong())
            }
            else if (state== -328){
                updateControls(items[position].uploadState, holder)
            }
            else if (state == -327) {
                val check = holder.selectCheck
                if (selectionMode) {
                    if(items[position].selected) {
                        check.setImageResource(R.drawable.baseline_check_circle_outline_24)
                    }
                    else{
                        check.setImageResource(R.drawable.baseline_circle_24)
                    }
                    check.isClickable= false
                }
                else{
                    check.isClickable= true
                    check.setImageResource(R.drawable.baseline_add_circle_outline_24)
                }
            }
            else if((state == -321 || state == -342)){
                holder.playButton.setImageResource(R.drawable.baseline_play_arrow_24)
                if(state==-321){
                    holder.seekBar.progress= items[playingPosition].duration.toInt()
                }
            }
            else if(state == -343){
                holder.playButton.setImageResource(R.drawable.baseline_pause_24)
            }
            else if(state == -341){
                holder.idleGroup.visibility= View.GONE
                holder.playingGroup.visibility= View.VISIBLE

                holder.seekBar.apply {
                    max = items[playingPosition].duration.toInt()
                    progress = 0
                }
                holder.totalText.text= formatTimeShort(items[playingPosition].duration)
                holder.elapsedText.text= formatTimeShort(0L)
                holder.playButton.setImageResource(R.drawable.baseline_pause_24)

            }
            else if(state==-340){
                holder.titleText.text= items[position].name
                val notNone = items[position].tag != "None"
                val tagTv = holder.subtitleText
                if (notNone) {
                    tagTv.apply {
                        visibility = View.VISIBLE
                        text = items[position].tag
                    }
                }else tagTv.visibility= View.GONE

                if(items[position].starred){
                    holder.totalText.text= formatTimeShort(items[position].duration)
                    holder.seekBar.max = items[position].duration.toInt()
                }
                if(selectionMode){
                    val check = holder.selectCheck
                    if(items[position].selected) {
                        check.setImageResource(R.drawable.baseline_check_circle_outline_24)
                    }
                    else{
                        check.setImageResource(R.drawable.baseline_circle_24)
                    }
                    check.isClickable= false
                }
                else{
                    val check = holder.selectCheck
                    check.isClickable= true
                    check.setImageResource(R.drawable.baseline_add_circle_outline_24)
                }
                updateControls(items[position].uploadState, holder)
            }
            else if(state == -322){
                holder.idleGroup.visibility= View.VISIBLE
                holder.playingGroup.visibility= View.GONE
                holder.seekBar.progress= 0
                holder.seekBar.max=0
                holder.totalText.text= formatTimeShort(0L)
                holder.elapsedText.text= formatTimeShort(0L)
                holder.playButton.setImageResource(R.drawable.baseline_play_arrow_24)
            }
            else  {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Looks up the row views once and wires their listeners. The play listener reads this holder's
     * position when tapped, so the same wiring serves every rebind.
     */
    @SuppressLint("notifyDataSetChanged")
    inner class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //common
        val playButton: ImageView = view.findViewById(R.id.playButton)
        //associate upload state
        val waveAnimation: LottieAnimationView = view.findViewById(R.id.waveAnimation)
        //associate upload state
        val waveIcon: ImageView = view.findViewById(R.id.waveIcon)
        val titleText: TextView = view.findViewById(R.id.titleText)
        val subtitleText: TextView = view.findViewById(R.id.subtitleText)

        val durationText: TextView = view.findViewById(R.id.durationText)
        val sizeText: TextView = view.findViewById(R.id.sizeText)
        val dateText: TextView = view.findViewById(R.id.dateText)

        val selectCheck: ImageView = view.findViewById(R.id.selectCheck)

        val idleGroup: Group = view.findViewById(R.id.idleGroup)

        val playingGroup: Group = view.findViewById(R.id.playingGroup)

        //playback
        val seekBar: SeekBar = view.findViewById(R.id.seekBar)
        val elapsedText: TextView = view.findViewById(R.id.elapsedText)
        val totalText: TextView = view.findViewById(R.id.totalText)


        init {
            // moreButton and the content layout are looked up only here, since nothing outside
            // init uses them.
            val moreButton: ImageView = view.findViewById(R.id.moreOption)
            val constraint = view.findViewById<ConstraintLayout>(R.id.content)
            Log.d("RECYCLER_ADAPTER", "INITIATED")
            playButton.setOnClickListener(
                PlayButtonClickListener(
                    adapter = this@RecordingAdapter,
                    holder = this
                )
            )
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Left empty: the bar's progress is driven by positive payloads, not by this
                // callback.
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                // Touching the bar requests a pause with toResume false before any seek.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    listener.onPauseRequested(false)
                }

                // On release, the playing row is sought to the bar's progress, with invalidate as
                // the inverse of that row's valid flag. With no row playing, nothing is sent.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        val position = playingPosition
                        val items = recordings
                        if (position >= 0 && position < items.size) {
                            if (!items[playingPosition].valid) {
                                listener.onSeekTo(
                                    seekBar.progress,
                                    true
                                )
                            } else {
                                listener.onSeekTo(
                                    seekBar.progress,
                                    false
                                )
                            }
                        }
                    }
                }
            })

            // The more button, the row body and the check icon get listeners built from this
            // adapter; the long-click, body-click and check listeners also take this holder.
            moreButton.setOnClickListener(DebouncedClickListener(
                this@RecordingAdapter, 0
            ))
            constraint.setOnLongClickListener(
                RecordingLongClickListener(
                    adapter = this@RecordingAdapter,
                    holder = this
                )
            )
            constraint.setOnClickListener(
                RecordingActionClickListener(
                    0, this,
                    this@RecordingAdapter
                )
            )
            selectCheck.setOnClickListener(
                RecordingItemClickListener(
                    0, this@RecordingAdapter,
                    this
                )
            )
        }
    }
}
