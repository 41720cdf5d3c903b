/*
 * Holds one log tag built by WorkManager's Logger.tagWithPrefix, exposed to Java as a static
 * field.
 */
package app.work.constraints

import androidx.work.Logger

object ConstraintsTrackerTag {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}
