// Stand-in for an internal of the AppLovin SDK's bundled ExoPlayer (the listener set
// com.applovin.exoplayer2.l.p_2), which no registry serves: the event type the app's files implement.
package com.applovin.exoplayer2.l

/** A set of listeners. */
class p_2 {
    /** An event delivered to each listener. */
    interface a_2<T> {
        fun invoke(listener: T)
    }
}
