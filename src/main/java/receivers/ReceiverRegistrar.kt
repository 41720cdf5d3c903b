/*
 * Registers receivers with the not-exported flag, which exists only from API 33; the annotation
 * requires callers to check that level first.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Registers receivers of system broadcasts. From Android 13 (API 33) a receiver must say whether
 * other apps may reach it; these only listen to the system, so they are not exported.
 */
object ReceiverRegistrar {
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered to this
        // receiver.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
