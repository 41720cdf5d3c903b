/*
 * Shows a list of SheetOption rows with one selected id and styles them according to sheetType.
 * sheetType picks the row layout in onCreateViewHolder and the selected and unselected styling in
 * onBindViewHolder. Each view holder attaches a SheetItemClickListener, which on a click updates
 * selectedId, calls onSelect with it and rebinds all rows, using lastClickTime to drop rapid
 * repeats.
 */
package app.recordings

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.models.SheetOption
import com.example.voicerecorder.R
import kotlin.math.roundToInt

class SheetOptionsAdapter(
    val items: ArrayList<SheetOption>,
    var selectedId: Int,
    val sheetType: String = "other_sheets",
    val onSelect: (Int) -> Unit = SheetDefaultCallback()
) : RecyclerView.Adapter<SheetOptionsAdapter.OptionViewHolder>() {

    init {
        // A selectedId of -1 selects the first item, so the list must not be empty in that case.
        if (selectedId == -1) selectedId = items[0].id
    }

    /**
     * Set in onCreateViewHolder and read while binding; RecyclerView creates a holder before
     * binding it, so it is set by then.
     */
    lateinit var context: Context
    /**
     * Time in milliseconds of the last accepted click, read and written by SheetItemClickListener.
     */
    var lastClickTime: Long = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        context = parent.context
        // The intro language sheet uses its own layout, and every other sheetType shares
        // sheet_option_item; both layouts must contain the ids the view holder looks up.
        val itemView: View = if (sheetType == "language_sheet_intro") {
            LayoutInflater.from(parent.context).inflate(
                R.layout.intro_language_item, parent, false
            )
        } else {
            LayoutInflater.from(parent.context).inflate(
                R.layout.sheet_option_item, parent, false
            )
        }
        return OptionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val icon: Int = items[position].backgroundRes
        // An icon of -1 keeps a placeholder background but collapses the icon to zero width.
        if (icon != -1) {
            holder.icon.setBackgroundResource(items[position].backgroundRes)
            val layoutParams: ViewGroup.LayoutParams = holder.icon.layoutParams
            // The width is 25 dp, for example 50 px at a density of 2.0.
            layoutParams.width =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, context.resources.displayMetrics).roundToInt()
            holder.icon.layoutParams = layoutParams
        } else {
            holder.icon.setBackgroundResource(R.drawable.dot_shape_white)
            val layoutParams = holder.icon.layoutParams
            layoutParams.width = 0
            holder.icon.layoutParams = layoutParams
        }

        val subtitle: String? = items[position].subtitle
        if (subtitle != null) {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.text = subtitle
        } else holder.subtitle.visibility = View.GONE
        val label: String = items[position].label
        holder.title.text = label
        // Holders are recycled, so each branch sets the same properties for its sheetType;
        // otherwise a row would keep the previous item's selected styling.
        if (selectedId == items[position].id) {
            if (sheetType == "language_sheet_intro") {
                holder.container.setBackgroundResource(R.drawable.ripple_corner_bg_10_02)
                holder.checkIcon.setImageResource(R.drawable.ic_selected_checkbox)
                // The intro sheet styles only the container and check icon, so it returns before
                // any title styling.
                return
            } else {
                holder.checkIcon.setImageResource(R.drawable.black_checked)
                when (sheetType) {
                    "other_sheets" -> {
                        holder.title.setTextColor(ContextCompat.getColor(context, R.color.theme_red))
                    }
                    "language_sheet" -> {
                        // language_sheet sets the bold font in both states, showing the selected
                        // title in white and the others in theme red.
                        holder.title.typeface = ResourcesCompat.getFont(context, R.font.font_sf_rounded_bold)
                        holder.title.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    "filter_recording_sheet" -> {
                        holder.icon.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.theme_red))
                        holder.title.setTextColor(ContextCompat.getColor(context, R.color.theme_red))
                    }
                    else -> {
                        // An unknown sheetType gets only the check icon; the title colour and
                        // typeface keep whatever the layout or a previous bind left.
                        return
                    }
                }
            }

        } else {
            if (sheetType == "language_sheet_intro") {
                holder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox)
                holder.container.setBackgroundResource(R.drawable.ripple_corner_bg_12)
                return
            }
            holder.checkIcon.setImageResource(R.drawable.ic_unselected_checkbox)
            when (sheetType) {
                "other_sheets" -> {
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
                "language_sheet" -> {
                    holder.title.typeface = ResourcesCompat.getFont(context, R.font.font_sf_rounded_bold)
                    holder.title.setTextColor(context.getColor(R.color.theme_red))
                }
                "filter_recording_sheet" -> {
                    holder.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
                else -> {
                    return
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.language_icon)
        val title: TextView = itemView.findViewById(R.id.language_title)
        val checkIcon: ImageView = itemView.findViewById(R.id.imgLanguageRadio)
        val container: RelativeLayout = itemView.findViewById(R.id.language_container)
        val subtitle: TextView = itemView.findViewById(R.id.language_sub_title)

        init {
            // Clicks are taken on the container rather than the whole item view, and this adapter
            // and holder are passed to listener kind 0.
            container.setOnClickListener(SheetItemClickListener(0, this@SheetOptionsAdapter, this))
        }
    }

}
