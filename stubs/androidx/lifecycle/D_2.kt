// Stand-in for androidx.lifecycle's ProcessLifecycleOwner internals (R8 name D: its started and
// resumed counters, sent flags and registry) that app.dispatch.DispatchRunnable reads; the real
// members are private. The registry here records nothing.
package androidx.lifecycle

class D_2 {
    /** Started activities. */
    var c = 0

    /** Resumed activities. */
    var d = 0

    /** Whether ON_PAUSE was sent. */
    var e = true

    /** Whether ON_STOP was sent. */
    var f = true

    val h = Registry()

    /** The process lifecycle's registry. */
    class Registry {
        fun f(event: Lifecycle.Event) {}
    }
}
