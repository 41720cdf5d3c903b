// Stand-in for internals of the AppLovin SDK's bundled ExoPlayer analytics
// (com.applovin.exoplayer2.a a_2 and b_2), which no registry serves: called members only, doing nothing.
package com.applovin.exoplayer2.a

/** An analytics listener. */
interface b_2 {
    /** The time of an analytics event. */
    class a_2
}

/** The analytics collector. */
class a_2 {
    companion object {
        fun f0(eventTime: b_2.a_2, listener: b_2) {}
    }
}
