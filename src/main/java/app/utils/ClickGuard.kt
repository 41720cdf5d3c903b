package app.utils

/**
 * The one click lock shared by every debounced listener of the app.
 *
 * A listener drops a tap while the lock is set, sets it itself, and posts a
 * [app.recording.ClickGateResetTask] that clears it a few hundred milliseconds later, so a double
 * tap on any guarded view (on any screen) acts once. The main screen's back press takes the same
 * lock, so back and a tap don't both act.
 */
object ClickGuard {
    /** The lock itself. */
    @Volatile
    var locked: Boolean = false
}
