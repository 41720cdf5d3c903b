/*
 * A RecyclerView that intercepts the Back key before the input method sees it and passes it to an
 * optional listener through a shared BackKeyHandler. Setting a listener lets the view take focus
 * ahead of its children. The handler's updateFocus is called whenever the listener, window focus
 * or visibility changes. A Back press counts only when a first, non-repeated key-down was tracked
 * and the matching key-up arrives uncancelled.
 */
package app.ui.keyboard

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemedContext

open class BackAwareRecyclerView : RecyclerView {
    val keyHandler = BackKeyHandler(this)

    constructor(context: ThemedContext) : super(context, null, 0)

    open fun setOnBackClickListener(listener: BackKeyHandler.OnBackClickListener?) {
        descendantFocusability = if (listener != null) FOCUS_BEFORE_DESCENDANTS else FOCUS_AFTER_DESCENDANTS
        val handler = keyHandler
        handler.listener = listener
        handler.updateFocus()
    }

    final override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        val handler = keyHandler
        val listener = handler.listener
        val handled: Boolean
        if (listener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            val view: View = handler.view
            // Tracking starts on the first key-down so the dispatcher can later mark the key-up as
            // tracked; repeated key-downs are not consumed.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                view.keyDispatcherState?.startTracking(event, handler)
                handled = true
            } else if (event.action == KeyEvent.ACTION_UP) {
                view.keyDispatcherState?.handleUpEvent(event)
                // The listener's return value decides whether the Back press is consumed.
                handled = if (event.isTracking && !event.isCanceled) {
                    handler.listener!!.onBackClick()
                } else {
                    false
                }
            } else {
                handled = false
            }
        } else {
            handled = false
        }
        // Keys not handled here, including a Back release the listener declines, still reach the
        // default handling.
        return handled || super.onKeyPreIme(keyCode, event)
    }

    final override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) keyHandler.updateFocus()
    }

    public final override fun onVisibilityChanged(changedView: View, visibility: Int) {
        keyHandler.updateFocus()
    }
}
