// Stand-in for an internal of a bundled media library (R8 name t0.b, a player event) that
// com.applovin.exoplayer2.a.K_2 passes on; no registry serves it.
package t0

class b_2
