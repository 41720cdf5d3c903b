// Stand-in for WorkManager's NetworkState under the field names work.constraints' network
// controllers read (connected, isNotMetered), which no published version has.
package app.work.constraints

/** The state of the default network. */
data class NetworkState(
    val connected: Boolean,
    val isValidated: Boolean,
    val isNotMetered: Boolean,
    val isNotRoaming: Boolean,
)
