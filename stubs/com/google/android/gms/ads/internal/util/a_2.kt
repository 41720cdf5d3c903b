// Stand-in for an internal of Google Mobile Ads (com.google.android.gms.ads.internal.util.a_2),
// which this registry lacks: it registers a broadcast receiver the way Android 13 asks for.
package com.google.android.gms.ads.internal.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Receiver registration helper. */
object a_2 {
    /** Registers [receiver] for [filter], not exported (system broadcasts still arrive). */
    fun b(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
