// Stand-in for an R8-renamed listener set of a library, whose event type
// app.dispatch.TypedCallback implements; no published library has this name.
package app.events

/** A set of listeners. */
class Listeners {
    /** An event delivered to each listener. */
    interface Event {
        fun invoke(input: Any)
    }
}
