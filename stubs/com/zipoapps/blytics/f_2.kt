// Stand-in for PremiumHelper's analytics library helper com.zipoapps.blytics.f_2, which no registry
// serves: it registers a broadcast receiver the way Android 13 asks for.
package com.zipoapps.blytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Receiver registration helper. */
object f_2 {
    /** Registers [receiver] for [filter], not exported (system broadcasts still arrive). */
    fun b(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
