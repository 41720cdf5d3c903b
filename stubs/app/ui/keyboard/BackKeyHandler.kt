// Stand-in for an R8-renamed back-key helper of a UI library that
// app.ui.keyboard.BackAwareRecyclerView uses; no published library has this name. Called members only.
package app.ui.keyboard

import android.view.View

/** Holds the back listener of [view]. */
class BackKeyHandler(val view: View) {
    var listener: OnBackClickListener? = null

    /** Re-evaluates whether the view should hold focus; nothing to do here. */
    fun updateFocus() {}

    /** Told of a back press. */
    interface OnBackClickListener {
        fun onBackClick(): Boolean
    }
}
