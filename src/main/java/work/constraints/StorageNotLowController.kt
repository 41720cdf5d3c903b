/*
 * Decides whether work that requires storage that is not low may run: isConstrained reports a
 * block whenever the tracked Boolean is false.
 */
package work.constraints

import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class StorageNotLowController(tracker: Trackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresStorageNotLow()
    }

    override fun isConstrained(value: Boolean): Boolean {
        return !value
    }
}
