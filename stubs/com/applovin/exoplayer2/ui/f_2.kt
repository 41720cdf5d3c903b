// Stand-in for an internal of the AppLovin SDK's bundled ExoPlayer UI (com.applovin.exoplayer2.ui.f_2),
// which no registry serves: the one member the app's files call, doing nothing.
package com.applovin.exoplayer2.ui

/** A player control view task. */
class f_2 {
    fun b() {}
}
