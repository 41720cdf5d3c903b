/*
 * Builds a main-thread HandlerDispatcherImpl once, when the object is first initialized, backed by
 * an asynchronous Handler on the main Looper. Any failure while building it is caught and turned
 * into a null mainDispatcher instead of being thrown, so callers must handle null. createHandler
 * picks the async Handler factory by API level through reflection.
 */
package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerLoader {
    @Volatile
    private var choreographer: Choreographer? = null

    // Main-thread dispatcher; null when it cannot be created
    @JvmField
    val mainDispatcher: HandlerDispatcher?

    init {
        // Catching every Throwable means errors from reflection or construction never escape
        // object initialization; getOrNull then yields null.
        val result: Result<HandlerDispatcherImpl> =
            try {
                val handlerDispatcherImpl =
                    HandlerDispatcherImpl(
                        false,
                        createHandler(Looper.getMainLooper()),
                    )
                Result.success(handlerDispatcherImpl)
            } catch (error: Throwable) {
                Result.failure(error)
            }

        mainDispatcher = result.getOrNull()
    }

    // Async Handler: createAsync on API 28+, otherwise the (Looper, Callback, boolean) constructor
    @JvmStatic
    fun createHandler(
        looper: Looper,
    ): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val handlerClass = Handler::class.java
            val handler =
                handlerClass
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper)
            // invoke returns an untyped result, so it is cast to Handler.
            handler as Handler
        } else {
            try {
                val handlerClass = Handler::class.java
                val looperClass = Looper::class.java
                val callbackClass = Handler.Callback::class.java
                val constructor =
                    handlerClass.getDeclaredConstructor(looperClass, callbackClass, java.lang.Boolean.TYPE)
                // TRUE fills the async flag, and null means no callback.
                constructor.newInstance(looper, null, java.lang.Boolean.TRUE)
            } catch (e: NoSuchMethodException) {
                // Only a missing constructor falls back to a regular Handler; other reflection
                // errors propagate to the caller.
                Handler(looper)
            }
        }
}
