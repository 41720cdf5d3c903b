// Stand-in for internals of the AppLovin SDK (com.applovin.impl.sdk o_2 and y_2), which no registry
// serves: called members only.
package com.applovin.impl.sdk

import android.util.Log

/** The SDK instance. */
class o_2

/** The SDK's logger. */
class y_2 {
    fun b(tag: String?, message: String) {
        Log.d(tag ?: "AppLovinSdk", message)
    }
}
