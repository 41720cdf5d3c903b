/*
 * Binds a settings sub-page: its list and its header, which is the included `section_header` bound
 * through SectionHeaderBinding. inflate builds the detached tree, adds it to parent on request and
 * calls bind. bind casts the root to LinearLayout, finds the list and passes the view under
 * `section` to SectionHeaderBinding.bind. SectionHeaderBinding has no inflate of its own; it only
 * binds a header already inside this layout.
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
 * View binding of `more_settings`, in the shape view binding generates: a settings sub-page
 * (its header, the included `section_header`, bound as [section]).
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class MoreSettingsBinding(
    private val rootView: LinearLayout,
    @JvmField val list: RecyclerView,
    @JvmField val section: SectionHeaderBinding,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MoreSettingsBinding = inflate(inflater, null, false)

        /** Inflates `more_settings` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): MoreSettingsBinding {
            // Inflating against parent without attaching gives the root parent layout params and
            // keeps the returned view the root that bind casts.
            val rootView = inflater.inflate(R.layout.more_settings, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `more_settings`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): MoreSettingsBinding = MoreSettingsBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.list, rootView),
            SectionHeaderBinding.bind(ViewLookup.requireChildViewById(R.id.section, rootView)),
        )
    }
}

/**
 * View binding of `section_header`, in the shape view binding generates: a settings sub-page's
 * header, included in `more_settings`.
 */
class SectionHeaderBinding(
    private val rootView: LinearLayout,
    @JvmField val back: ImageView,
    @JvmField val title: TextView,
) : ViewBinding {

    /**
     * Returns the header's own root, the view found under `section`, not the page's root.
     */
    override fun getRoot(): LinearLayout = rootView

    /**
     * bind casts the header root to LinearLayout, so the view included under `section` must be
     * one.
     */
    companion object {
        /** Binds an inflated `section_header`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): SectionHeaderBinding = SectionHeaderBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.back, rootView),
            ViewLookup.requireChildViewById(R.id.title, rootView),
        )
    }
}
