/*
 * A Runnable whose kind picks the action. Kind 0 decrements a tracker's pending count. Any other
 * kind runs the target's d if it is set, then nulls it so a second run skips it.
 */
package app.ui.tasks

import androidx.activity.ComponentActivity

class ActivityRunnable(
    val target: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {

            0 -> {
                (target as PendingTracker).pendingCount--
            }

            // ComponentActivity
            else -> {
                (target as androidx.activity.e_2).apply {
                    d?.run()
                    d = null
                }
            }
        }
    }
}
