// Stand-in for an internal of a bundled media library (R8 name u0.l, a listener set) whose event
// type com.applovin.exoplayer2.a.K_2 implements; no registry serves it.
package u0

class l_2 {
    /** An event delivered to each listener. */
    interface a_2<T> {
        fun invoke(listener: T)
    }
}
