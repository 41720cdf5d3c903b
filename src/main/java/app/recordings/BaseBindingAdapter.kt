/*
 * Generic RecyclerView adapter that keeps its own item list, builds each row from a
 * subclass-supplied ViewBinding and handles row clicks according to clickMode. A click runs
 * through the holder's listener, which reports the item to onItemSelected and, in modes 1 and 2,
 * updates selection state and calls notifyItemChanged with a Boolean payload. The three-argument
 * onBindViewHolder turns that payload into an updatePayload call on top of the normal bindItem.
 * The items list and selectedPosition are the state shared by the holders, the click handling and
 * the attach-time refresh.
 */
package app.recordings

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.recording.LambdaClickListener

/**
 * clickMode sets click behaviour for the whole adapter: 0 only reports, 1 is single choice and 2
 * toggles many. selectedPosition -1 means no row is chosen.
 */
public abstract class BaseBindingAdapter<T : ListItem<*>, B : ViewBinding>(
    val clickMode: Int,
    var selectedPosition: Int,
    list: List<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * ArrayList(list) makes a copy, so later changes to the caller's list never reach the adapter;
     * all lookups and replacements work on this copy.
     */
    val items: ArrayList<T> = ArrayList(list)

    inner class BindingViewHolder(val binding: B) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Runs once per holder, at creation and before the click listener is set; the holder
            // has no adapter position yet at this point.
            onBindBinding(this, binding)
            val rootView = binding.root
            rootView.setOnClickListener(LambdaClickListener({ _: View ->
                val items = this@BaseBindingAdapter.items
                val type = clickMode
                if (type == 0) {
                    onItemSelected(items[bindingAdapterPosition], type)
                } else if (type == 1) {
                    onItemSelected(items[bindingAdapterPosition], type)
                    // A second click on the row that is already chosen is still reported but
                    // triggers no redraw.
                    if (selectedPosition != bindingAdapterPosition) {
                        val previous = selectedPosition
                        // Skipped when nothing was chosen (-1); a false payload lets updatePayload
                        // clear the old row's highlight.
                        if (previous >= 0 && items[previous].isSelectable) {
                            notifyItemChanged(selectedPosition, false)
                        }
                        // selectedPosition moves even when the new row is not selectable. Example:
                        // selectedPosition 2, click on row 5 gives row 2 a false payload, then
                        // selectedPosition becomes 5 and row 5 gets a true payload.
                        selectedPosition = absoluteAdapterPosition
                        if (items[selectedPosition].isSelectable) {
                            notifyItemChanged(selectedPosition, true)
                        }
                    }
                } else if (type == 2) {
                    onItemSelected(items[bindingAdapterPosition], type)
                    val position = bindingAdapterPosition
                    // Multi-choice state lives on each item's isSelected, not in selectedPosition;
                    // a non-selectable row still flips its flag but gets no redraw.
                    val selected = !items[position].isSelected
                    items[position].isSelected = selected
                    if (items[position].isSelectable) {
                        notifyItemChanged(position, selected)
                    }
                }
            }, rootView))
        }
    }

    abstract fun bindItem(position: Int, item: T, binding: B)

    abstract fun createBinding(parent: ViewGroup, viewType: Int): B

    abstract fun onItemSelected(item: T, clickMode: Int)

    abstract fun updatePayload(selected: Boolean, binding: B, item: T)

    final override fun getItemCount(): Int {
        return this.items.size
    }

    final override fun getItemViewType(position: Int): Int {
        // Each row's view type comes from its item. The adapter's clickMode only governs clicks.
        return this.items[position].itemType
    }

    // Hook for subclasses to prepare a newly created holder.
    open fun onBindBinding(holder: BindingViewHolder, binding: B) {
    }

    /**
     * Linear scan that returns the first item with a matching itemId, or null when none matches or
     * the list is empty.
     */
    fun findItemById(id: Int): T? {
        val items = this.items
        val size = items.size
        for (index in 0 until size) {
            if (items[index].itemId == id) {
                return items[index]
            }
        }
        return null
    }

    /**
     * Only the first match is replaced and redrawn with no payload, so it gets a full bindItem;
     * with no match nothing changes and nothing is notified.
     */
    fun replaceItemById(id: Int, item: AdapterItem) {
        val items = this.items
        val size = items.size
        for (index in 0 until size) {
            if (items[index].itemId == id) {
                @Suppress("UNCHECKED_CAST")
                (items as ArrayList<Any?>)[index] = item
                notifyItemChanged(index)
                break
            }
        }
    }

    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The refresh applies only to single-choice mode with a preselected row.
        if (this.selectedPosition <= -1 || this.clickMode != 1) {
            return
        }
        // Posting defers the true-payload notification until the RecyclerView has handled
        // attachment, so the preselected row is highlighted through updatePayload.
        recyclerView.post(SelectionRefreshRunnable(this))
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so the cast holds.
        val bindingViewHolder = holder as BaseBindingAdapter<T, B>.BindingViewHolder
        bindItem(position, this.items[position], bindingViewHolder.binding)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BindingViewHolder(createBinding(parent, viewType))
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val bindingViewHolder = holder as BaseBindingAdapter<T, B>.BindingViewHolder
        // The default implementation calls the two-argument onBindViewHolder, so bindItem runs on
        // every bind, payload or not.
        super.onBindViewHolder(bindingViewHolder, position, payloads)
        if (payloads.isEmpty()) {
            return
        }
        // Only the first payload is read; a non-Boolean payload leaves the row with just its
        // bindItem result.
        val selected = payloads[0] as? Boolean
        if (selected != null) {
            updatePayload(selected, bindingViewHolder.binding, this.items[position])
        }
    }
}
