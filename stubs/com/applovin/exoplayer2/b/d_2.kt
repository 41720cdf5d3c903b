// Stand-in for an internal of the AppLovin SDK's bundled ExoPlayer (com.applovin.exoplayer2.b.d_2),
// which no registry serves: the one bundle reader the app's files call.
package com.applovin.exoplayer2.b

import android.os.Bundle
import com.applovin.exoplayer2.g_2

/** Bundle reader of a [g_2]; it restores an empty one. */
class d_2 {
    companion object {
        fun b(bundle: Bundle): g_2 = g_2()
    }
}
