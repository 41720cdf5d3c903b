/*
 * Decides whether work that requires a battery that is not low may run: isConstrained reports a
 * block whenever the tracked Boolean is false.
 */
package work.constraints

import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class BatteryNotLowController(tracker: Trackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    override fun isConstrained(value: Boolean): Boolean {
        return !value
    }
}
