// Stand-in for kotlinx.coroutines' internal resumable types (the waiter base, the cancel handler
// and the pending list node) that concurrency.resume.ResumableState builds on; the real ones are
// internal to kotlinx.coroutines. Called members only.
package core

/** Something that can be resumed or cancelled once. */
abstract class AbstractResumable {
    abstract fun cancel(cause: Throwable?)
}

/** Told when a coroutine is cancelled. */
interface CancelHandler {
    fun invoke(cause: Throwable?)
}

/** A node of a list of waiters that is still being linked. */
class PendingNode
