/*
 * Keeps only the root ConstraintLayout, so any child view has to be found from the root, because
 * no field holds it.
 */
package app.empty

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of `layout_empty_item`, in the shape view binding generates: the empty row, whose
 * two pictures its adapter checks.
 */
class EmptyItemBinding(
    private val rootView: ConstraintLayout,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
