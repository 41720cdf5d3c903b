/*
 * Looks up views inside an inflated layout by id, through androidx ViewBindings. The nullable
 * search is used as is by callers that tolerate a missing view. The require variant turns a miss
 * into an immediate exception and casts the result to the caller's view type.
 */
package views

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * Finds the views of an inflated layout, as view bindings do: the screens that bind by hand look up
 * each required view by id, and the binding classes use [requireChildViewById].
 */
object ViewLookup {

    /** The view with [id] among the descendants of [rootView] (not the root itself), or null. */
    @JvmStatic
    fun findChildViewById(id: Int, rootView: View): View? =
        ViewBindings.findChildViewById<View>(rootView, id)

    /**
     * Like [findChildViewById], but a missing view throws at once, naming the id, so a layout
     * without a required view fails when it is bound rather than later when the view is used.
     */
    @JvmStatic
    fun <T : View> requireChildViewById(id: Int, rootView: View): T {
        // The cast is unchecked, so a view of the wrong type is not caught here but where the
        // caller first uses it as T; on a miss, getResourceName turns the id into its resource
        // name for the message.
        @Suppress("UNCHECKED_CAST")
        return findChildViewById(id, rootView) as T?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(id)
            )
    }
}
