package work.constraints.trackers

/** The work constraint controllers take WorkManager's own set of constraint trackers. */
typealias ConstraintTrackers = androidx.work.impl.constraints.trackers.Trackers
