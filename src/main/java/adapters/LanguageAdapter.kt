/*
 * Binds a fixed list of languages into rows and keeps one selected position, which only this
 * adapter changes. A tap moves the selection and rebinds the old and new rows, so just one row
 * shows the checked image. It then stores the language's tag on the fragment and forwards the
 * click to the fragment's handler.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs2.PlayerClickListener
import app.recordings.Extra
import app.recordings.GenericItem
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.intro.LanguageFragment

/**
 * The language list of [fragment]: each row shows a language's flag and name, and the chosen one
 * its check mark ([checkedImages]: checked, unchecked). Tapping a row chooses that language: the
 * fragment takes its tag as the language to apply, and applies it as its apply action does.
 */
class LanguageAdapter(
    private val languages: List<GenericItem<Int>>,
    private val fragment: LanguageFragment,
    private val checkedImages: Pair<Int, Int>,
    private var selectedPosition: Int,
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /** A row of `intro_language_item`. */
    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.language_icon)
        val title: TextView = itemView.findViewById(R.id.language_title)
        val subtitle: TextView = itemView.findViewById(R.id.language_sub_title)
        val checkIcon: ImageView = itemView.findViewById(R.id.imgLanguageRadio)

        init {
            // bindingAdapterPosition is read when the row is tapped, not when the holder is
            // created, because one holder is reused for different positions as the list scrolls.
            itemView.setOnClickListener { view -> choose(bindingAdapterPosition, view) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.intro_language_item, parent, false))

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.icon.setImageResource(language.icon1)
        holder.title.text = language.text1
        holder.subtitle.visibility = View.GONE
        // The check image depends only on selectedPosition, so rebinding a row is all it takes to
        // refresh its mark.
        holder.checkIcon.setImageResource(
            if (position == selectedPosition) checkedImages.first else checkedImages.second
        )
    }

    override fun getItemCount(): Int = languages.size

    private fun choose(position: Int, view: View) {
        // A row that is being removed or rebound has no position; the tap is dropped.
        if (position == RecyclerView.NO_POSITION) return
        val previous = selectedPosition
        selectedPosition = position
        // Both rows are rebound: the previous one loses its check and the new one gains it. For
        // example, moving from row 2 to row 5 rebinds exactly those two rows.
        notifyItemChanged(previous)
        notifyItemChanged(position)
        // A language without a tag falls back to "sys". The tag is set before the click is
        // forwarded, so the handler sees the new choice.
        fragment.defaultLanguage = languages[position].Extra ?: "sys"
        PlayerClickListener(fragment, 1).onClick(view)
    }
}
