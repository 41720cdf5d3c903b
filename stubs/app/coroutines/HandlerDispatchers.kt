// Stand-in for kotlinx-coroutines-android's handler dispatcher types (HandlerDispatcher,
// HandlerContext and its cancellable runnable), which app.coroutines' library-shaped files build
// on; the real ones are sealed or internal. Called members only.
package app.coroutines

import android.os.Handler

/** A dispatcher that runs on a handler's thread. */
open class HandlerDispatcher

/** The dispatcher over [handler]. */
class HandlerDispatcherImpl(val invokeImmediately: Boolean, val handler: Handler) : HandlerDispatcher()

/** A runnable posted on the handler that can be taken back. */
class RemovableRunnable(private val block: Runnable) : Runnable {
    override fun run() = block.run()
}
