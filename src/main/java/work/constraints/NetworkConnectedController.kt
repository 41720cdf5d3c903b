/*
 * Applies the CONNECTED network requirement to work specs and reports when the current network
 * state blocks that work.
 */
package work.constraints

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class NetworkConnectedController(tracker: Trackers) : ConstraintController<NetworkState>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
    }

    override fun isConstrained(networkState: NetworkState): Boolean {
        // Below Android O a plain connection is enough. From O onward the network must also be
        // validated, so a connected but unvalidated network still blocks.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) !networkState.isConnected else !networkState.isConnected || !networkState.isValidated
    }
}
