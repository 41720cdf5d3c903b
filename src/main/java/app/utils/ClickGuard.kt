package app.utils

/**
 * The one click lock shared by every debounced listener of the app.
 *
 * A listener drops a tap while the lock is set, sets it itself, and posts a
 * [app.recording.ClickGateResetTask] that clears it a few hundred milliseconds later, so a double
 * tap on any guarded view (on any screen) acts once. The listeners name the same flag in several
 * ways; every property below reads and writes that single flag.
 */
object ClickGuard {
    /** The lock itself. */
    @Volatile
    var locked: Boolean = false

    // Named apart on the JVM: isLocked and locked would both compile to setLocked.
    @get:JvmName("isLockedAlias")
    @set:JvmName("setLockedAlias")
    var isLocked: Boolean
        get() = locked
        set(value) { locked = value }

    @get:JvmName("isClickLockedAlias")
    @set:JvmName("setClickLockedAlias")
    var isClickLocked: Boolean
        get() = locked
        set(value) { locked = value }

    var clickLocked: Boolean
        get() = locked
        set(value) { locked = value }

    var isClicked: Boolean
        get() = locked
        set(value) { locked = value }

    var isBlocked: Boolean
        get() = locked
        set(value) { locked = value }

    var busy: Boolean
        get() = locked
        set(value) { locked = value }

    /** The editor's listeners read the lock under this name: set means a tap is being handled. */
    var isScreenUnlocked: Boolean
        get() = locked
        set(value) { locked = value }

    /** The main screen's back press takes the same lock, so back and a tap don't both act. */
    var isBackPressActive: Boolean
        get() = locked
        set(value) { locked = value }
}
