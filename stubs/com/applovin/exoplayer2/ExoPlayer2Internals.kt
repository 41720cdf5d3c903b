// Stand-in for internals of the AppLovin SDK's bundled ExoPlayer (com.applovin.exoplayer2 g_2, an,
// ba_2), which no registry serves: only the types and members the app's files call.
package com.applovin.exoplayer2

import android.os.Bundle

/** A player object that can be restored from a bundle. */
open class g_2 {
    /** Restores a [g_2] from a bundle. */
    interface a_2 {
        fun fromBundle_2(bundle: Bundle): g_2?
    }
}

/** Bundle reader of a [g_2]; it restores an empty one. */
class an {
    object e_2 {
        fun b(bundle: Bundle): g_2 = g_2()
    }
}

/** Bundle readers of [g_2]: one restores nothing, the other an empty one. */
class ba_2 {
    object a_2 {
        fun b(bundle: Bundle): g_2? = null
    }

    object c_2 {
        fun b(bundle: Bundle): g_2 = g_2()
    }
}
