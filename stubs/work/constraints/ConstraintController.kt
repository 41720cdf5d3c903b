// Stand-in for WorkManager's ConstraintController in the shape work.constraints' controllers have
// (built from the whole set of trackers, with no stop reason), which no published version has.
// Only the members the controllers override.
package work.constraints

import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

/** Decides whether a work spec has a constraint and whether a tracked value blocks it. */
abstract class ConstraintController<T>(val tracker: Trackers) {
    abstract fun hasConstraint(workSpec: WorkSpec): Boolean
    abstract fun isConstrained(value: T): Boolean
}
