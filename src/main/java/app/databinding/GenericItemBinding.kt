/*
 * Holds the two icons and two texts of a single item row, looked up by id when bind() runs. The
 * inflate overloads inflate `item_generic` and pass the root to bind(), which casts it to
 * LinearLayout and fills the four fields.
 */
package app.databinding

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
 * View binding of `item_generic`, in the shape view binding generates: a settings row.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class GenericItemBinding(
    private val rootView: LinearLayout,
    @JvmField val icon1View: ImageView,
    @JvmField val text1View: TextView,
    @JvmField val text2View: TextView,
    @JvmField val icon2View: ImageView,
) : ViewBinding {

    /**
     * The same LinearLayout passed to the constructor.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates without a parent, so nothing is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GenericItemBinding = inflate(inflater, null, false)

        /** Inflates `item_generic` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): GenericItemBinding {
            // Inflating against parent while keeping attachToRoot false gives the root layout
            // parameters suited to parent; the addView below does the attaching, and does nothing
            // when parent is null.
            val rootView = inflater.inflate(R.layout.item_generic, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `item_generic`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): GenericItemBinding = GenericItemBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.icon1View, rootView),
            ViewLookup.requireChildViewById(R.id.text1View, rootView),
            ViewLookup.requireChildViewById(R.id.text2View, rootView),
            ViewLookup.requireChildViewById(R.id.icon2View, rootView),
        )
    }
}
