// Stand-in for R8-renamed utility types of a media library (a listener set's event, a consumer and
// a message writer) that app.recordings.ValidatorHelper and ValueValidator use; no published
// library has these names. Called members only, doing nothing.
package app.media.util

/** A set of listeners. */
class ListenerGroup<T> {
    /** An event delivered to each listener. */
    interface Event<T> {
        fun invoke(data: T)
    }
}

/** Takes one value. */
interface Consumer<T> {
    fun accept(executor: T)
}

/** Writes a message to a destination. */
object MessageSink {
    fun write(destination: String, message: String) {}
}
