/*
 * Wraps the postDelayedClick extension so a caller can schedule the click lock's release on any
 * Handler it chooses.
 */
package handlers

import android.os.Handler
import app.recordings.postDelayedClick

/** Click-lock helpers for the recorder screen's buttons. */
object HandlerUtils {
    /** Clears the shared click lock after [delayMillis] on [handler]'s thread. */
    fun postClickReset(handler: Handler, delayMillis: Long) {
        handler.postDelayedClick(delayMillis)
    }
}
