package work.constraints

import android.os.Build
import androidx.work.NetworkType
import app.work.constraints.NetworkState
import work.constraints.trackers.ConstraintTrackers
import work.model.WorkSpec

internal class NetworkUnmeteredController(tracker: ConstraintTrackers) : ConstraintController<NetworkState>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        val requiredNetworkType = workSpec.constraints.requiredNetworkType
        // TEMPORARILY_UNMETERED is matched here like UNMETERED only from API 30; on older releases
        // such work is not matched.
        return requiredNetworkType == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30 && requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED)
    }

    override fun isConstrained(networkState: NetworkState): Boolean {
        return !networkState.connected || !networkState.isNotMetered
    }
}
