package app.dispatch

import app.mapping.Mappers

import android.os.Bundle

import com.applovin.exoplayer2.ba_2
import com.applovin.exoplayer2.g_2
import com.yandex.mobile.ads.impl.f20
import com.yandex.mobile.ads.impl.fd1
import com.yandex.mobile.ads.impl.j20
import com.yandex.mobile.ads.impl.p51

import app.events.Listeners
import app.function.Transformer
import app.model.Item
import app.playback.PlaybackListener
import app.prefs.ListValidator
import app.prefs.ValueValidator

/**
 * kind picks the branch taken in each override below; the secondary constructor ignores its
 * arguments and always uses kind 18.
 */
class TypedCallback(val kind: Int) :
    Transformer,
    ValueValidator,
    ListValidator,
    g_2.a_2,
    j20,
    Listeners.Event {
    constructor(delegate: PlaybackListener.EventInfo, samplingRate: Int, downsampleFactor: Int) : this(18)

    override fun a(): Array<f20> {
        return when (kind) {
            16 -> fd1.b()
            else -> p51.b()
        }
    }

    override fun apply(input: Any): Any? {
        return Mappers.map((input as Item).value)
    }

    override fun accepts(value: Any): Boolean {
        // Kinds 1, 3, 5, 6, 9, 10 and 13 accept a Long of zero or more; 2 needs a Double in
        // 0.0..1.0 inclusive; 8 any Double of zero or more; every other kind a Long above zero. A
        // value of another type throws ClassCastException.
        return when (kind) {
            1 -> value as Long >= 0
            2 -> (value as Double) in 0.0..1.0
            3 -> value as Long >= 0
            5 -> value as Long >= 0
            6 -> value as Long >= 0
            8 -> value as Double >= 0.0
            9 -> value as Long >= 0
            10 -> value as Long >= 0
            13 -> value as Long >= 0
            else -> value as Long > 0
        }
    }

    override fun fromBundle_2(bundle: Bundle): g_2? {
        return ba_2.a_2.b(bundle)
    }

    override fun invoke(input: Any) {
        (input as PlaybackListener).run {}
    }

    override fun isValid(list: MutableList<*>): Boolean {
        // Every kind rejects an empty list.
        return when (kind) {
            4 -> list.size >= 1
            11 -> list.size >= 1
            else -> list.size >= 1
        }
    }

}
