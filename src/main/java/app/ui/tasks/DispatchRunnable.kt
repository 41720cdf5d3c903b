/*
 * A Runnable that defers one call on a target with an argument, with kind choosing the call. Kind
 * 0 finishes a repository. Kind 1 processes a job token with false. Kind 2 passes an activity's
 * back dispatcher to addObserverForBackInvoker. Kinds 3, 4 and higher forward both objects to
 * static helpers. Both fields are cast at run time, so they must match the kind or run throws
 * ClassCastException.
 */
package app.ui.tasks

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addObserverForBackInvoker
import app.jobs.JobProcessor
import app.tokens.JobToken
import com.yandex.mobile.ads.impl.hr
import com.yandex.mobile.ads.impl.mh0
import com.yandex.mobile.ads.impl.vf0
import java.util.HashSet

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {

            0 -> {
                // The entry is only type-checked, but a wrong target type still throws before
                // finish is reached.
                target as PendingTracker.Entry
                (argument as Repository).finish()
            }

            1 -> {
                val token = argument as JobToken
                (target as JobProcessor).process(token, false)
            }

            2 -> {
                val activity = target as ComponentActivity
                val dispatcher = argument as OnBackPressedDispatcher
                activity.addObserverForBackInvoker(dispatcher)
            }

            3 -> {
                com.applovin.exoplayer2.d.g_2.a_2.b(
                    target as com.applovin.exoplayer2.d.g_2.a_2,
                    argument as com.applovin.exoplayer2.d.g_2
                )
            }

            4 -> {
                hr.b(target as hr, argument as String)
            }

            else -> {
                val set = target as HashSet<*>
                val item = argument as mh0
                vf0.a(set, item)
            }
        }
    }
}
