/*
 * Wraps a ConstraintLayout as a ViewBinding whose only view is its root; with no inflate or bind,
 * callers construct it directly.
 */
package app.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of `layout_loading_item`, in the shape view binding generates: the loading row,
 * whose text and animation its adapter checks.
 */
class LottieItemBinding(
    private val rootView: ConstraintLayout,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
