// Stand-in for Google Mobile Ads' internal logger com.google.android.gms.internal.ads.zzea, which
// this registry lacks: the one member called, writing to the log.
package com.google.android.gms.internal.ads

import android.util.Log

/** The SDK's logger. */
class zzea {
    companion object {
        fun zzf(tag: String?, message: String) {
            Log.d(tag ?: "Ads", message)
        }
    }
}
