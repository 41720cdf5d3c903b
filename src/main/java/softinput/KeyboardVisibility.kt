/*
 * Detects the soft keyboard on every global layout by comparing the window's visible frame with
 * the root view's height, and reports only changes. KeyboardLayoutListener keeps the last state,
 * so repeated layouts with the keyboard unchanged make no call. The listener can be removed with
 * LayoutListenerRegistration, which finds the root in the same way. SoftInputLifecycleCallbacks
 * lets a subclass watch one activity, and removes itself from the application when that activity
 * is destroyed.
 */
package softinput

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/** Told when the soft keyboard opens or closes over an activity. */
interface KeyboardVisibilityListener {
    fun onVisibilityChanged(isOpen: Boolean)
}

/**
 * Watches the window's layouts and tells [listener] each time the keyboard's visibility changes.
 * The keyboard counts as open when it hides more than [KEYBOARD_MIN_HEIGHT_RATIO] of the root view.
 */
class KeyboardLayoutListener(
    private val activity: Activity,
    private val listener: KeyboardVisibilityListener?
) : ViewTreeObserver.OnGlobalLayoutListener {

    // Starts closed, so a keyboard that is already open is reported on the first layout.
    private var wasOpen = false

    override fun onGlobalLayout() {
        val isOpen = isKeyboardOpen(activity)
        if (isOpen == wasOpen) return
        wasOpen = isOpen
        listener?.onVisibilityChanged(isOpen)
    }

    companion object {
        const val KEYBOARD_MIN_HEIGHT_RATIO = 0.15

        /** Whether the window's visible frame is shorter than the root view by a keyboard's height. */
        fun isKeyboardOpen(activity: Activity): Boolean {
            val rootView = (activity.findViewById<View>(android.R.id.content) as ViewGroup).rootView
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            val hiddenHeight = rootView.height - visibleFrame.height()
            // Example: with a 2000 px root, more than 300 px must be hidden. A 150 px bar at the
            // bottom therefore does not count as a keyboard.
            return hiddenHeight > rootView.height * KEYBOARD_MIN_HEIGHT_RATIO
        }
    }
}

/**
 * Lifecycle callbacks bound to one [activity]: once it is destroyed they unregister themselves,
 * so a keyboard listener does not keep the application's callback list growing.
 */
open class SoftInputLifecycleCallbacks(private val activity: Activity) : Application.ActivityLifecycleCallbacks {

    override fun onActivityDestroyed(activity: Activity) {
        // Every registered callback is told when any activity is destroyed, so only the callback
        // bound to this activity unregisters.
        if (activity === this.activity) {
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
