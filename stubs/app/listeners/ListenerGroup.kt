// Stand-in for an R8-renamed listener set of a library, whose event type the classes in
// app.provider and app.ads.support implement; no published library has this name.
package app.listeners

/** A set of listeners. */
class ListenerGroup {
    /** An event delivered to each listener. */
    interface Event {
        fun invoke(listener: Any?)
    }
}
