/*
 * Object holding unlockAfter, which forwards to the Handler extension postDelayedClick.
 */
package app.recordings

import android.os.Handler

/** Releases the shared click lock through [handler] after [delayMillis], as the list's taps ask. */
object ClickGuardNotifier {
    fun unlockAfter(handler: Handler, delayMillis: Long) = handler.postDelayedClick(delayMillis)
}
