/*
 * Lists tags as plain TextView rows built in code. Each row is wired at creation to a
 * ChoiceClickListener that sets selected, calls the listener and redraws all rows. Bold marks the
 * row whose id equals selected's id, so a different object with the same id still counts as
 * chosen. A LinearLayoutManager is supplied when the host RecyclerView has none.
 */
package app.recordingname

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.voicerecorder.R
import com.example.voicerecorder.models.TagModel

/**
 * The tag list of the name sheet's popup: one row per tag, the [selected] one in bold. A tap marks
 * the tag and tells [listener] (see [ChoiceClickListener], id 0). Tag id 0 is "no tag" and shows
 * the localized none label.
 */
class TagListAdapter(
    val items: ArrayList<TagModel>,
    val listener: Listener,
    var selected: TagModel
) : RecyclerView.Adapter<TagListAdapter.TagViewHolder>() {

    interface Listener {
        fun onTagSelected(tag: TagModel)
    }

    inner class TagViewHolder(val nameText: TextView) : RecyclerView.ViewHolder(nameText) {
        init {
            // The listener is attached once per holder and reads the position on tap, so rebinding
            // needs no new listener.
            nameText.setOnClickListener(ChoiceClickListener(0, this@TagListAdapter, this))
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The popup's list comes from a layout that names no layout manager.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        // Converts 12 dp to pixels for this screen; at density 2.0 it gives 24 px, truncated by
        // toInt.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, parent.resources.displayMetrics
        ).toInt()
        val row = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(padding, padding, padding, padding)
        }
        return TagViewHolder(row)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = items[position]
        holder.nameText.text =
            if (tag.id == 0) holder.nameText.context.getString(R.string.none_tag) else tag.name
        // The typeface is set on every bind, so a recycled row that was bold returns to normal.
        holder.nameText.setTypeface(null, if (tag.id == selected.id) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun getItemCount(): Int = items.size
}
