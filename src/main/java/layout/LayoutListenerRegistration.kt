/*
 * Pairs an activity with a global layout listener so the listener can later be detached from the
 * window root it was added to.
 */
package layout

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/** A layout [listener] added to the root view of [activity]'s window, which [unregister] removes. */
class LayoutListenerRegistration(
    val activity: Activity,
    val listener: ViewTreeObserver.OnGlobalLayoutListener
) {
    fun unregister() {
        // Finds the root in the same way as KeyboardLayoutListener's check, through the content
        // view's rootView.
        val rootView = (activity.findViewById<View>(android.R.id.content) as ViewGroup).rootView
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
