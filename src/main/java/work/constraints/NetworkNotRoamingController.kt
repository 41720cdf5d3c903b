/*
 * Applies the NOT_ROAMING network requirement: work of that type is blocked while there is no
 * connection or while the connection is roaming.
 */
package work.constraints

import androidx.work.Logger
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class NetworkNotRoamingController(tracker: Trackers) : ConstraintController<NetworkState>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING
    }

    /**
     * Either condition alone is enough to block, so a disconnected state counts as constrained
     * even if it is flagged as not roaming.
     */
    override fun isConstrained(networkState: NetworkState): Boolean {
        return !networkState.isConnected || !networkState.isNotRoaming
    }

    companion object {

        private val TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
