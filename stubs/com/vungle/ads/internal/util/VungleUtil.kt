// Stand-in for internals of the Vungle Ads SDK (com.vungle.ads.internal.util a_2 and e_2), which no
// registry serves: only the types and members the app's files call.
package com.vungle.ads.internal.util

import android.content.Context
import java.io.InputStream
import java.io.ObjectInputStream

/** A Vungle task bound to a context. */
class a_2 {
    companion object {
        fun b(context: Context, task: a_2) {}
    }
}

/** Object streams of the SDK's cache. */
class e_2 {
    /** Opens an object stream over the given input. */
    interface a_2 {
        fun provideObjectInputStream(inputStream: InputStream): ObjectInputStream
    }

    companion object {
        fun a(inputStream: InputStream): ObjectInputStream = ObjectInputStream(inputStream)
    }
}
