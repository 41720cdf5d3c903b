package app.audio

import androidx.concurrent.futures.CallbackToFutureAdapter

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Mirrors the deferred's outcome onto the future: its value, cancellation, or any other failure.
 */
class DeferredCompletion(private val completer: CallbackToFutureAdapter.Completer<Any?>, private val deferred: Deferred<Any?>) :
    (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        val result: Any? = if (cause == null) {
            // A null cause means the deferred completed normally, so getCompleted returns its
            // value.
            deferred.getCompleted()
        } else {
            if (cause is CancellationException) {
                completer.setCancelled()
                return
            } else {
                completer.setException(cause)
                return
            }
        }
        completer.set(result)
    }

}
