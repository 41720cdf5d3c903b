/*
 * Installs a keyboard-visibility listener on an activity. It rejects windows whose soft input
 * adjust mode is SOFT_INPUT_ADJUST_NOTHING, hooks a KeyboardLayoutListener into the root view's
 * global layout callbacks, and registers lifecycle callbacks for the activity.
 */
@file:JvmName("SoftInputHelper")

package softinput

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import layout.LayoutListenerRegistration

fun attachKeyboardListener(activity: Activity, listener: KeyboardVisibilityListener?) {
    val window = activity.window
    // The adjust bits are masked out and compared, so any mode whose adjust part equals
    // ADJUST_NOTHING throws, because such a window is never resized.
    if ((window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) ==
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    ) {
        throw IllegalArgumentException(
            "Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. " +
                    "In this case window will not be resized"
        )
    }

    val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup

    val rootView = contentView.rootView
    val keyboardLayoutListener = KeyboardLayoutListener(activity, listener)
    rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)

    LayoutListenerRegistration(activity, keyboardLayoutListener)
    activity.application.registerActivityLifecycleCallbacks(
        object : SoftInputLifecycleCallbacks(activity) {}
    )
}
