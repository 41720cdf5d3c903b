package work.constraints

import work.constraints.trackers.ConstraintTrackers
import work.model.WorkSpec

/**
 * Work is blocked only while the tracked value reports not charging.
 */
internal class ChargingController(tracker: ConstraintTrackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec) = workSpec.constraints.requiresCharging()
    override fun isConstrained(value: Boolean) = value == false
}
