package work.model

/** The work constraint controllers read WorkManager's own work spec. */
typealias WorkSpec = androidx.work.impl.model.WorkSpec
