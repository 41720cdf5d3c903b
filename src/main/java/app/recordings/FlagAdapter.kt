package app.recordings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.formatTimeShort
import com.example.voicerecorder.R
import com.example.voicerecorder.models.FlagModel

/**
 * flags is mutated in place by addFlag and FlagDeleteListener. The list passed in sees those
 * changes.
 */
class FlagAdapter(val flags: ArrayList<FlagModel>, val listener: OnFlagActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnFlagActionListener {
        fun onFlagAction(time: Int, duration: Long)

        /** A tap on a flag's time, [duration] ms into the recording; the player jumps there. */
        fun onFlagClick(duration: Long) {}
    }

    /**
     * The same removal callback in the form the recorder screen writes it: the removed flag's bar
     * position and its time.
     */
    interface Listener : OnFlagActionListener {
        fun onFlagRemoved(position: Int, duration: Long)

        override fun onFlagAction(time: Int, duration: Long) = onFlagRemoved(time, duration)
    }

    /**
     * Listeners are attached once per holder and read the position at click time, so recycled
     * holders stay correct.
     */
    inner class FlagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.flagTitle)
        val subtitleView: TextView = itemView.findViewById(R.id.flagSubtitle)

        init {
            val deleteButton = itemView.findViewById<ImageView>(R.id.flagDeleteButton)
            deleteButton.setOnClickListener(FlagDeleteListener(this@FlagAdapter, this))
            subtitleView.setOnClickListener(FlagClickListener(this@FlagAdapter, this))
        }
    }

    fun addFlag(flagModel: FlagModel) {
        // The list stays in time order: the player can flag a bar before the flags already listed.
        val row = flags.count { it.duration < flagModel.duration }
        flags.add(row, flagModel)
        notifyItemInserted(row)
    }

    override fun getItemCount(): Int = flags.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as FlagViewHolder
        // A flag with an empty description shows "1".
        val descText = if (flags[position].description != "") flags[position].description else 1.toString()
        vh.titleView.setText(descText)
        val duration = formatTimeShort(flags[position].duration)
        vh.subtitleView.setText(duration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself. Passing parent still
        // gives the view its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flags, parent, false)
        return FlagViewHolder(view)
    }
}
