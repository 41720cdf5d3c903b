/*
 * On every broadcast it works out the current connection type from the active network's
 * capabilities, never from the intent. It then either reports the loss, or reads the stored backup
 * choice and reports both values. Screens attach themselves through listener, and while none is
 * attached broadcasts are dropped.
 */
package com.example.voicerecorder.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Follows connectivity changes for the Drive backup. On each change it tells its [listener] the
 * connection type and the stored backup network choice ("backup_over" in DRIVE_PREFERENCES), or
 * that the network is gone.
 *
 * Connection types and backup choices share the codes [WIFI] (238: Wi-Fi; back up on Wi-Fi only)
 * and [ANY] (432: another network; back up on any network); -1 means none or unknown.
 */
class NetworkReceiver : BroadcastReceiver() {

    /** What the screens do on a connectivity change; each overrides the calls it needs. */
    interface ConnectivityListener {
        /** A network is up: [wifiStatus] is its connection type, [networkStatus] the backup choice. */
        fun onNetworkChanged(wifiStatus: Int, networkStatus: Int) {}

        /** A network is up, of [connectionType], and the backup choice is [backupOver]. */
        fun onNetWorkAvailable(connectionType: Int, backupOver: Int) {}

        /** No network is left. */
        fun onNetworkLost() {}
    }

    var listener: ConnectivityListener? = null

    override fun onReceive(context: Context, intent: Intent?) {
        // Copied to a local so that the same listener gets every call of this broadcast, even if
        // the property changes meanwhile.
        val listener = listener ?: return
        val connectionType = getConnectionType(context)
        if (connectionType == -1) {
            listener.onNetworkLost()
            return
        }
        // This is -1 when no choice was ever stored.
        val backupOver = context.getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
            .getInt("backup_over", -1)
        // Both calls are made, in this order, with the same pair. For example, on mobile data with
        // Wi-Fi only chosen, each gets (432, 238).
        listener.onNetworkChanged(connectionType, backupOver)
        listener.onNetWorkAvailable(connectionType, backupOver)
    }

    /** Tells the type of the current connection. */
    object ConnectionTypeResolver {
        /** [WIFI] on Wi-Fi, [ANY] on another connected network, -1 without a network. */
        fun getConnectionType(context: Context): Int {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return -1
            return when {
                // Wi-Fi is tested before the internet capability, so a Wi-Fi network counts as
                // WIFI even without that capability. A network with neither gives -1 and is
                // reported as lost.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> ANY
                else -> -1
            }
        }
    }

    companion object {
        const val WIFI = 238
        const val ANY = 432

        fun getConnectionType(context: Context): Int = ConnectionTypeResolver.getConnectionType(context)
    }
}
