// Stand-in for kotlinx.coroutines' internal select/waiter types (the resume sink and the state
// markers) that concurrency.resume.ResumableState uses; the real ones are internal.
package concurrency.resume

import dispatch.DispatchedTask

/** Takes a value to resume with, and is told when a dispatch is cancelled. */
interface ResumeSink {
    fun trySetValue(value: Any?, dispatcher: Any?): Boolean
    fun onCancelDispatch(task: DispatchedTask<*>, index: Int)
}

/** The marker states of a resumable. */
object ResumeStates {
    val EMPTY = Any()
    val RESUMED = Any()
    val CANCELLED = Any()
}
