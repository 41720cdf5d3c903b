// Stand-in for R8-renamed internals of Firebase Remote Config (the fetched/active config caches and
// the step that combines them), which app.ui.dialogs.CallbackAdapter names; no
// published library has these names. Nothing in the app builds them.
package config

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

/** The two config caches and the executor that reads them. */
class ConfigStore(val firstCache: Cache, val secondCache: Cache, val executor: Executor) {
    /** A stored config. */
    class Cache {
        /**
         * This always gives a finished task that holds null, as if nothing were cached, whereas
         * the Remote Config cache client gives the config container it stored.
         */
        fun get(): Task<Any?> = Tasks.forResult(null)
    }
}

/** Combines the two cache reads; here the result is the first read's. */
class CombinedTaskContinuation(
    private val store: ConfigStore,
    private val first: Task<Any?>,
    private val second: Task<Any?>
) : Continuation<List<Task<*>>, Task<Any?>> {
    override fun then(task: Task<List<Task<*>>>): Task<Any?> = first
}
