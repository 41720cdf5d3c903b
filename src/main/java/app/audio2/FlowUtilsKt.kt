package app.audio2

import l9.c_2
import p9.H0_2
import p9.W_2
import p9.m0_2

fun <T> c_2<T>.safeSerializer(): c_2<T> {
    // Returns the receiver unchanged when descriptor.b() is true; otherwise it is wrapped in m0_2.
    return if (descriptor.b()) this else m0_2(this)
}

fun <T> c_2<T>.wrap() = W_2(H0_2.a, this)
