/*
 * Runnable that clears ClickGuard.locked, which reopens the shared tap gate when it runs.
 */
package app.recording

import app.utils.ClickGuard

/**
 * Posted with a delay after a guarded tap; clears [ClickGuard] so the next tap is handled again.
 */
class ClickGateResetTask : Runnable {
    override fun run() {
        ClickGuard.locked = false
    }
}
