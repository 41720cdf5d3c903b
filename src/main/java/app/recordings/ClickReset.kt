/*
 * Posts a ClickGateResetTask after a delay, both as a Handler extension and as a top-level
 * function. Both compile to static (Handler, long) methods, so the JvmName keeps them apart.
 */
package app.recordings

import android.os.Handler
import app.recording.ClickGateResetTask

/**
 * Clears the shared click lock after [delayMillis]. Each call posts its own reset; earlier posts
 * are not cancelled.
 */
fun Handler.postDelayedClick(delayMillis: Long) {
    postDelayed(ClickGateResetTask(), delayMillis)
}

/** Same as [Handler.postDelayedClick], for callers that pass the handler as an argument. */
@JvmName("postDelayedClickOn")
fun postDelayedClick(handler: Handler, delayMillis: Long) {
    handler.postDelayedClick(delayMillis)
}
