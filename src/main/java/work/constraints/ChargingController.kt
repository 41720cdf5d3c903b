/*
 * Applies the requires-charging constraint to work, reporting a block whenever the tracked Boolean
 * is false.
 */
package work.constraints

import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class ChargingController(tracker: Trackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec) = workSpec.constraints.requiresCharging()
    override fun isConstrained(value: Boolean) = value == false
}
