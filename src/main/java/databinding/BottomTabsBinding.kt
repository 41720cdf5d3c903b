/*
 * Holds the two bottom tabs' views, each tab a container with its icon, label and indicator.
 * inflate builds the tree detached, adds it to parent only on request, and passes it to bind,
 * which casts the root to LinearLayout and looks up every id. MainBinding does not inflate it; it
 * passes the view it finds under `layoutTabs` to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `bottom_tabs`, in the shape view binding generates: the main screen's record and
 * recordings tabs.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class BottomTabsBinding(
    private val rootView: LinearLayout,
    @JvmField val recordTab: LinearLayout,
    @JvmField val recordTabIcon: ImageView,
    @JvmField val recordTabText: TextView,
    @JvmField val recordTabIndicator: View,
    @JvmField val recordingsTab: LinearLayout,
    @JvmField val recordingsTabIcon: ImageView,
    @JvmField val recordingsTabText: TextView,
    @JvmField val recordingsTabIndicator: View,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * JvmStatic lets Java call inflate on the class itself; this form has no parent, so the
         * root gets no parent layout params.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): BottomTabsBinding = inflate(inflater, null, false)

        /** Inflates `bottom_tabs` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): BottomTabsBinding {
            val rootView = inflater.inflate(R.layout.bottom_tabs, parent, false)
            // Adding the root here, after inflating with attachToRoot false, keeps inflate
            // returning the root itself so bind can cast it; a null parent skips the add.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `bottom_tabs`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): BottomTabsBinding = BottomTabsBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.recordTab, rootView),
            ViewLookup.requireChildViewById(R.id.recordTabIcon, rootView),
            ViewLookup.requireChildViewById(R.id.recordTabText, rootView),
            ViewLookup.requireChildViewById(R.id.recordTabIndicator, rootView),
            ViewLookup.requireChildViewById(R.id.recordingsTab, rootView),
            ViewLookup.requireChildViewById(R.id.recordingsTabIcon, rootView),
            ViewLookup.requireChildViewById(R.id.recordingsTabText, rootView),
            ViewLookup.requireChildViewById(R.id.recordingsTabIndicator, rootView),
        )
    }
}
