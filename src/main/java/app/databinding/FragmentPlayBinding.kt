/*
 * Holds the views of the recordings list screen, found once when bind() runs, so callers reach
 * them through fields instead of repeated lookups. Both inflate overloads end in bind(), which
 * casts the inflated root to LinearLayout and looks up each child by id; the aliases below return
 * the same view objects under other names.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `fragment_play`, in the shape view binding generates: the recordings tab.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class FragmentPlayBinding(
    private val rootView: LinearLayout,
    @JvmField val listHeaderText: TextView,
    @JvmField val recordingsRecyclerView: RecyclerView,
    @JvmField val emptyStateLayout: LinearLayout,
    @JvmField val startRecordingText: TextView,
) : ViewBinding {

    /**
     * Returns the LinearLayout the binding was made from, typed narrower than View.
     */
    override fun getRoot(): LinearLayout = rootView

    // The same views under the names the list's update and trash callbacks use: the empty state
    // with its prompt, and the header shown over a non-empty list.
    val emptyIcon: LinearLayout get() = emptyStateLayout
    /**
     * Each getter reads its field on every call, so alias and field are always the same view.
     */
    val emptyText: TextView get() = startRecordingText
    val playerBar: TextView get() = listHeaderText

    companion object {
        /**
         * Inflates with no parent, so the root is left unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPlayBinding = inflate(inflater, null, false)

        /** Inflates `fragment_play` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): FragmentPlayBinding {
            // The parent is passed with attachToRoot false, so the root gets layout parameters for
            // that parent without being added; the next line does the adding. A null parent with
            // attachToParent true attaches nothing.
            val rootView = inflater.inflate(R.layout.fragment_play, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `fragment_play`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): FragmentPlayBinding = FragmentPlayBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.listHeaderText, rootView),
            ViewLookup.requireChildViewById(R.id.recordingsRecyclerView, rootView),
            ViewLookup.requireChildViewById(R.id.emptyStateLayout, rootView),
            ViewLookup.requireChildViewById(R.id.startRecordingText, rootView),
        )
    }
}
