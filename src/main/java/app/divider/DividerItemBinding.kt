/*
 * A hand-written binding with lateinit fields. Calling getRoot or reading dividerView before the
 * adapter assigns them throws UninitializedPropertyAccessException.
 */
package app.divider

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * Binding of `layout_divider_item`, a row that is only a line. Its adapter inflates the layout
 * itself and then sets both views, which are the same single view.
 */
class DividerItemBinding : ViewBinding {
    lateinit var rootView: View

    /** The line; the layout's root. */
    lateinit var dividerView: View

    override fun getRoot(): View = rootView
}
