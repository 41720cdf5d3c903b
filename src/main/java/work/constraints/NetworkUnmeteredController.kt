/*
 * Applies the unmetered network requirement: matching work is blocked while disconnected or while
 * the connection is metered.
 */
package work.constraints

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec

internal class NetworkUnmeteredController(tracker: Trackers) : ConstraintController<NetworkState>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        val requiredNetworkType = workSpec.constraints.requiredNetworkType
        // TEMPORARILY_UNMETERED counts only on Android R and later; on older versions this
        // controller does not claim work of that type.
        return requiredNetworkType == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED)
    }

    override fun isConstrained(networkState: NetworkState): Boolean {
        return !networkState.isConnected || networkState.isMetered
    }
}
