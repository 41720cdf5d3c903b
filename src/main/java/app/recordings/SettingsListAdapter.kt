/*
 * Builds and binds the rows of a settings list on top of BaseBindingAdapter. createBinding picks a
 * binding from the layout code, and bindItem fills it according to the item's itemType. Selection
 * arrives through onItemSelected, which forwards the item id to onItemClick, and through
 * updatePayload, which only swaps the right-hand icon. The icon is swapped only when iconResources
 * is given and the binding is a GenericItemBinding.
 */
package app.recordings

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.databinding.GenericItemBinding
import app.databinding.LottieItemBinding
import app.databinding.SpeedItemBinding
import app.divider.DividerItemBinding
import app.empty.EmptyItemBinding
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import java.util.Locale

/**
 * List adapter for settings items.
 *
 * This is a wrapper on top of the BaseBindingAdapter class for
 * creating and populating individual list items of [GenericItem] type.
 *
 * @param iconResources : pass [Pair] of icon resources to set on the right side icon, mark [Pair.first] as unselected and [Pair.second] as selected state icon.
 * @param onItemClick : invoked with the id of the clicked item.
 */

class SettingsListAdapter(
    items: MutableList<GenericItem<Int>>,
    private val iconResources: Pair<Int, Int>? = null,
    clickMode: Int = 2,
    selectedPosition: Int = -1,
    private val onItemClick: ((Int) -> Unit)? = null,
) : BaseBindingAdapter<GenericItem<Int>, ViewBinding>(clickMode, selectedPosition, items) {

    override fun createBinding(
        parent: ViewGroup, layout: Int
    ): ViewBinding = when (layout) {
        // Layout codes are 1 divider, 0 generic, 2 speed, 3 empty and 4 loading; any other code
        // falls back to the generic row.
        1 -> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_divider_item, parent, false
            ) ?: throw NullPointerException("rootView")
            // The divider layout is a single view, used as both the root and the divider.
            DividerItemBinding().apply {
                rootView = view
                dividerView = view
            }
        }
        0 -> GenericItemBinding.inflate(
            LayoutInflater.from(parent.context), parent
        )
        2 -> SpeedItemBinding.inflate(
            LayoutInflater.from(parent.context), parent
        )
        // The empty and loading layouts are checked for their required children before binding,
        // and the first missing one aborts with a NullPointerException naming its resource.
        3 -> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_empty_item, parent, false
            )
            // id of the first required child view that is missing, 0 if all are present
            val missingId = when {
                ViewBindings.findChildViewById<ImageView>(view, R.id.empty_icon_1) == null -> R.id.empty_icon_1
                ViewBindings.findChildViewById<ImageView>(view, R.id.empty_icon_2) == null -> R.id.empty_icon_2
                else -> 0
            }
            if (missingId != 0) {
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            // The cast requires the inflated root to be a ConstraintLayout.
            EmptyItemBinding(view as ConstraintLayout)
        }
        4 -> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_loading_item, parent, false
            )
            // id of the first required child view that is missing, 0 if all are present
            val missingId = when {
                ViewBindings.findChildViewById<TextView>(view, R.id.loading_text) == null -> R.id.loading_text
                ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.loading_animation) == null -> R.id.loading_animation
                else -> 0
            }
            if (missingId != 0) {
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            LottieItemBinding(view as ConstraintLayout)
        }
        else -> GenericItemBinding.inflate(
            LayoutInflater.from(parent.context), parent
        )
    }

    override fun bindItem(position: Int, item: GenericItem<Int>, binding: ViewBinding) {
        val title = item.text1
        // Only item types 0 and 2 are bound; a row of any other type is left as inflated.
        when (item.itemType) {

            0 -> {

                (binding as? GenericItemBinding)?.apply {
                    icon1View.run {
                        // A negative icon id hides the view; 0 or above is set as the image
                        // resource.
                        if (item.icon1 >= 0) {
                            visibility = View.VISIBLE
                            setImageResource(item.icon1)
                        } else {
                            visibility = View.GONE
                        }
                    }

                    icon2View.run {
                        if (item.icon2 >= 0) {
                            visibility = View.VISIBLE
                            setImageResource(item.icon2)
                        } else {
                            visibility = View.GONE
                        }
                    }

                    // A null title hides the text view instead of showing empty text.
                    text1View.run {
                        if (title != null) {
                            visibility = View.VISIBLE
                            text = title
                        } else {
                            visibility = View.GONE
                        }
                    }

                    text2View.run {
                        item.text2?.let {
                            visibility = View.VISIBLE
                            text = it
                        } ?: run {
                            visibility = View.GONE
                        }
                    }

                    // For a selectable item this replaces the icon2 set above with the selected or
                    // unselected icon from iconResources.
                    if (item.isSelectable && iconResources != null) {
                        setIcon(icon2View, item.isSelected, iconResources)
                    }
                }
            }
            // Speed rows show only the title, in uppercase and in the fixed colour #ff1537; a null
            // title leaves the row unchanged.
            2 -> {
                /**
                 * unique case for this list
                 */
                title?.let {
                    if (binding is SpeedItemBinding) {
                        binding.speedText.run {
                            // Locale.ROOT keeps the uppercasing the same in every device locale.
                            text = it.uppercase(Locale.ROOT)
                            setTextColor(Color.parseColor("#ff1537"))
                        }
                    }
                }
            }
        }
    }

    /**
     * The item id must be an Int; any other id throws.
     */
    override fun onItemSelected(item: GenericItem<Int>, clickMode: Int) {
        (item.itemId as? Int)?.let {
            onItemClick?.invoke(it)
        } ?: throw Exception("Item Id not Int : Settings List Adapter...")
    }

    /**
     * Payload updates touch only the selection icon, not the rest of the row.
     */
    override fun updatePayload(selected: Boolean, binding: ViewBinding, item: GenericItem<Int>) = setChecked(selected, binding, item)

    fun setChecked(
        isSelected: Boolean,
        binding: ViewBinding,
        item: GenericItem<Int>,
    ) {
        // Without iconResources, or for a non-generic binding, the call does nothing.
        val resources = iconResources ?: return
        if (binding !is GenericItemBinding) return
        setIcon(binding.icon2View, isSelected, resources)
    }

    private inline fun setIcon(
        icon: ImageView, isSelected: Boolean, iconResources: Pair<Int, Int>
    ) {
        // Shows the icon even if bindItem hid it for a negative icon2, then picks second when
        // selected and first otherwise; with iconResources (a, b), a selected item gets b.
        if (icon.visibility == View.GONE) icon.visibility = View.VISIBLE
        icon.setImageResource(
            if(isSelected) iconResources.second else iconResources.first
        )

    }

}
