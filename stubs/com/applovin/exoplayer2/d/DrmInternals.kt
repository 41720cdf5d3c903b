// Stand-in for internals of the AppLovin SDK's bundled ExoPlayer DRM code
// (com.applovin.exoplayer2.d g_2 and h_2), which no registry serves: called members only, doing nothing.
package com.applovin.exoplayer2.d

/** A DRM session. */
class g_2 {
    /** A DRM event dispatcher. */
    class a_2 {
        companion object {
            fun b(dispatcher: a_2, session: g_2) {}
        }
    }
}

/** A DRM session manager. */
class h_2 {
    /** A DRM session reference that can be released. */
    interface a_2 {
        fun release()

        companion object {
            fun b() {}
        }
    }
}
