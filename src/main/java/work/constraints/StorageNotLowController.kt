package work.constraints

import work.constraints.trackers.ConstraintTrackers
import work.model.WorkSpec

internal class StorageNotLowController(tracker: ConstraintTrackers) : ConstraintController<Boolean>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresStorageNotLow()
    }

    /**
     * The tracked value is true when storage is not low, so false blocks work.
     */
    override fun isConstrained(bool: Boolean): Boolean {
        return !bool
    }
}
