// Stand-in for an internal of Google Play Billing (com.android.billingclient.api.u_2), which no
// registry serves: it registers a broadcast receiver the way Android 13 asks for. No billing happens.
package com.android.billingclient.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Receiver registration helper. */
object u_2 {
    /** Registers [receiver] for [filter], not exported (the app's own broadcasts still arrive). */
    fun c(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
