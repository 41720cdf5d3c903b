/*
 * Holds the editor's two tabs, each a container with an icon, a label and an indicator view.
 * EditorBinding binds it from the view it finds under `layoutTabs`, so that view must be the
 * LinearLayout this class casts to. inflate serves standalone use: it inflates detached, adds the
 * root to parent only on request, then binds. Every field is resolved in bind, so a tab's views
 * stay fixed for the binding's life.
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
 * View binding of `editor_tabs`, in the shape view binding generates: the editor's two tabs.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class EditorTabsBinding(
    private val rootView: LinearLayout,
    @JvmField val firstTab: LinearLayout,
    @JvmField val firstTabIcon: ImageView,
    @JvmField val firstTabText: TextView,
    @JvmField val firstTabIndicator: View,
    @JvmField val secondTab: LinearLayout,
    @JvmField val secondTabIcon: ImageView,
    @JvmField val secondTabText: TextView,
    @JvmField val secondTabIndicator: View,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * JvmStatic exposes this to Java as a static method; the null parent leaves the root with
         * no parent layout params.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): EditorTabsBinding = inflate(inflater, null, false)

        /** Inflates `editor_tabs` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): EditorTabsBinding {
            val rootView = inflater.inflate(R.layout.editor_tabs, parent, false)
            // The root is added only when asked and when parent is non-null; otherwise the caller
            // gets it unattached and must add it itself.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `editor_tabs`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): EditorTabsBinding = EditorTabsBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.firstTab, rootView),
            ViewLookup.requireChildViewById(R.id.firstTabIcon, rootView),
            ViewLookup.requireChildViewById(R.id.firstTabText, rootView),
            ViewLookup.requireChildViewById(R.id.firstTabIndicator, rootView),
            ViewLookup.requireChildViewById(R.id.secondTab, rootView),
            ViewLookup.requireChildViewById(R.id.secondTabIcon, rootView),
            ViewLookup.requireChildViewById(R.id.secondTabText, rootView),
            ViewLookup.requireChildViewById(R.id.secondTabIndicator, rootView),
        )
    }
}
