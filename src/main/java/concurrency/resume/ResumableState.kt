package concurrency.resume

import core.AbstractResumable
import core.CancelHandler
import core.PendingNode
import dispatch.DispatchedTask
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class ResumableState<R> : AbstractResumable(), ResumeSink, CancelHandler {
    @Volatile
    private var state: Any? = null

    /**
     * Succeeds only when tryResume returns 1 (the value was stored); the dispatcher argument is not used.
     */
    override fun trySetValue(value: Any?, dispatcher: Any?): Boolean {
        return tryResume(value) == 1
    }

    /**
     * Retries until the state is swapped to CANCELLED or is already CANCELLED. A failed swap means
     * another thread changed the state, so the loop reads it again.
     */
    override fun cancel(cause: Throwable?) {
        while (true) {
            val state = this.state
            if (state === ResumeStates.CANCELLED) return
            if (STATE_UPDATER.compareAndSet(this, state, ResumeStates.CANCELLED)) return
            if (this.state !== state) continue
        }
    }

    override fun onCancelDispatch(task: DispatchedTask<*>, index: Int) = Unit

    // Returns 1 when the value was stored, 2 when the state is RESUMED,
    // 3 when the state is CANCELLED or a CancelledMarker.
    fun tryResume(value: Any?): Int {
        while (true) {
            val state = this.state
            return when (state) {
                is PendingNode -> continue
                ResumeStates.CANCELLED, is ResumableState<*>.CancelledMarker -> 3
                ResumeStates.RESUMED -> 2
                ResumeStates.EMPTY -> {
                    // The first value becomes a one-element list.
                    val next = listOf(value)
                    if (STATE_UPDATER.compareAndSet(this, state, next))
                        1
                    else continue
                }

                is List<*> -> {
                    // Builds a new list rather than changing the stored one, so a failed swap
                    // leaves the shared list untouched.
                    val next = state + value
                    if (STATE_UPDATER.compareAndSet(this, state, next))
                        1
                    else continue
                }

                else -> error("Unexpected state: $state")
            }
        }
    }

    /**
     * Any invocation cancels; the cause is not used.
     */
    override fun invoke(cause: Throwable?) {
        cancel(cause)
    }

    inner class CancelledMarker

    companion object {
        @JvmField
        val STATE_UPDATER: AtomicReferenceFieldUpdater<ResumableState<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(ResumableState::class.java, Any::class.java, "state")
    }
}
