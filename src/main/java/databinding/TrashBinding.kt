/*
 * Holds the trash screen's views: a header with an icon, a title and a select-all icon, a
 * selection bar with two action texts, a hint text, the RecyclerView, and the layout shown when
 * the list is empty. inflate builds the `activity_trash` tree and defers to bind, which casts the
 * root to LinearLayout and looks up the nine ids beneath it. selectIcon, selectionBar and
 * emptyView return the same view objects as selectAllIcon, selectionLayout and emptyLayout, so a
 * change made through either name shows on one view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `activity_trash`, in the shape view binding generates: the trash screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class TrashBinding(
    private val rootView: LinearLayout,
    @JvmField val headerIcon: ImageView,
    @JvmField val titleText: TextView,
    @JvmField val selectAllIcon: ImageView,
    @JvmField val selectionLayout: LinearLayout,
    @JvmField val actionText: TextView,
    @JvmField val secondActionText: TextView,
    @JvmField val hintText: TextView,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val emptyLayout: LinearLayout,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    // The trash screen's selection listeners name some views differently; each reads the field above.
    val selectIcon: ImageView get() = selectAllIcon
    val selectionBar: LinearLayout get() = selectionLayout
    /**
     * RecordingDialog shows emptyLayout and hides hintText once the list runs out; this getter
     * hands back that same layout.
     */
    val emptyView: LinearLayout get() = emptyLayout

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TrashBinding = inflate(inflater, null, false)

        /** Inflates `activity_trash` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): TrashBinding {
            // parent only supplies layout params here; attachToRoot stays false.
            val rootView = inflater.inflate(R.layout.activity_trash, parent, false)
            // Does nothing with a null parent, whatever attachToParent says.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `activity_trash`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): TrashBinding = TrashBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.headerIcon, rootView),
            ViewLookup.requireChildViewById(R.id.titleText, rootView),
            ViewLookup.requireChildViewById(R.id.selectAllIcon, rootView),
            ViewLookup.requireChildViewById(R.id.selectionLayout, rootView),
            ViewLookup.requireChildViewById(R.id.actionText, rootView),
            ViewLookup.requireChildViewById(R.id.secondActionText, rootView),
            ViewLookup.requireChildViewById(R.id.hintText, rootView),
            ViewLookup.requireChildViewById(R.id.recyclerView, rootView),
            ViewLookup.requireChildViewById(R.id.emptyLayout, rootView),
        )
    }
}
