package work.constraints

import work.constraints.trackers.ConstraintTrackers
import work.model.WorkSpec

internal class BatteryNotLowController(tracker: ConstraintTrackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    /**
     * The tracked value is true when the battery is not low, so false blocks work.
     */
    override fun isConstrained(bool: Boolean): Boolean {
        return !bool
    }
}
