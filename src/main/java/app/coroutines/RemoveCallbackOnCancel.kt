/*
 * Cancellation callback that removes the runnable from the dispatcher's handler, whatever the
 * cause.
 */
package app.coroutines

class RemoveCallbackOnCancel(
    val dispatcher: HandlerDispatcherImpl,
    val runnable: RemovableRunnable,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        dispatcher.handler.removeCallbacks(runnable)
    }
}
