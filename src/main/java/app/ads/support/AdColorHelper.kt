/*
 * Packs several single-method callbacks into one class, with the constructor argument kind
 * choosing how the value and list checks behave. validate casts its argument to Long, String or
 * Double according to kind and tests a range, so a caller must pass the type that matches the
 * kind. isValid accepts any list with at least one element. The companion holds static helpers:
 * one joins two strings, one stores a packed RGB colour in a map, and one passes a tag and
 * prefix-plus-number text to zzea.zzf.
 */
package app.ads.support

import android.graphics.Color
import android.os.Bundle
import app.listeners.ListenerGroup
import app.playback.PlaybackListener
import app.validation.ListValidator
import app.validation.ValueValidator
import com.google.android.gms.internal.ads.zzea
import com.yandex.mobile.ads.impl.bu1
import com.yandex.mobile.ads.impl.lj
import com.yandex.mobile.ads.impl.ri
import com.yandex.mobile.ads.impl.tr
import java.util.HashMap

class AdColorHelper(val kind: Int) : ValueValidator, ListValidator, ri.a_2, lj, ListenerGroup.Event {

    /**
     * The argument is ignored and kind is always 20, which falls through to the else branch of
     * validate and isValid.
     */
    constructor(eventInfo: PlaybackListener.EventInfo?) : this(20)

    override fun a(metadata: tr): String {
        return lj.c(metadata)
    }

    /**
     * A value of the wrong type throws ClassCastException instead of returning false; for example,
     * kind 4 given a Long fails the String cast.
     */
    override fun validate(value: Any?): Boolean {
        return when (kind) {
            1 -> (value as Long) >= 0L
            2 -> (value as Long) >= 0L
            3 -> (value as Long) >= 0L
            4 -> ((value as String).length) >= 1
            7 -> (value as Long) > 0L
            8 -> (value as Double) in 0.0..1.0
            9 -> (value as Double) in 0.0..1.0
            10 -> (value as Long) >= 0L
            11 -> (value as Double) in 0.0..1.0
            12 -> (value as Long) >= 0L
            13 -> (value as Long) >= 0L
            else -> (value as Double) in 0.0..1.0
        }
    }

    override fun fromBundle(bundle: Bundle): ri {
        return bu1.d_2.b(bundle)
    }

    override fun invoke(listener: Any?) {
        listener as PlaybackListener
    }

    override fun isValid(list: List<*>): Boolean {
        return when (kind) {
            5 -> (list.size) >= 1
            else -> (list.size) >= 1
        }
    }

    companion object {
        @JvmStatic
        fun concat(first: String, second: String?): String {
            return StringBuilder(first).append(second).toString()
        }

        @JvmStatic
        fun putColor(red: Int, green: Int, blue: Int, map: HashMap<String, Int>, key: String) {
            // Color.rgb packs the channels with full alpha, so 255, 0, 0 stores 0xFFFF0000 under
            // key and replaces any earlier entry for that key.
            map.put(key, Color.rgb(red, green, blue))
        }

        @JvmStatic
        fun sendIntLog(number: Int, prefix: String, tag: String?) {
            zzea.zzf(tag, StringBuilder(prefix).append(number).toString())
        }
    }
}
