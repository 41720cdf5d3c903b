// Stand-in for an internal of a bundled media library (R8 name r0.t, a player listener) that
// com.applovin.exoplayer2.a.K_2 calls; no registry serves it. Does nothing.
package r0

import t0.b_2

interface t_2 {
    fun v(event: b_2) {}
}
