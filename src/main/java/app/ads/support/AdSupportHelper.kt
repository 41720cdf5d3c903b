/*
 * Another kind-switched set of callbacks. validate checks a Long, Double or String against a range
 * chosen by kind, and isValid needs a non-empty list. The two fromBundle methods each hand a
 * Bundle to a separate static b for the interface they implement.
 */
package app.ads.support

import android.os.Bundle
import app.validation.ListValidator
import app.validation.ValueValidator
import com.applovin.exoplayer2.ba_2
import com.applovin.exoplayer2.g_2
import com.yandex.mobile.ads.impl.bu1
import com.yandex.mobile.ads.impl.ri

class AdSupportHelper(val kind: Int) : ValueValidator, ListValidator, g_2.a_2, ri.a_2 {

    companion object {
        @JvmStatic
        fun concat(first: String?, second: String?, third: String?, fourth: String?): String {
            // String concatenation renders a null part as the text "null", so concat(null, "a",
            // null, "b") gives "nullanullb".
            return first + second + third + fourth
        }
    }

    override fun validate(value: Any?): Boolean {
        return when (kind) {
            1 -> (value as Long) >= 0L
            2 -> (value as Double) in 0.0..1.0
            3 -> (value as Long) >= 0L
            4 -> ((value as String).length) >= 1
            5 -> (value as Long) >= 0L
            6 -> (value as Long) >= 0L
            // Kind 7, and unlisted kinds such as 11 or 12, need a strictly positive Long, so zero
            // fails here but passes for kinds 1, 3, 5, 6, 10 and 13.
            7 -> (value as Long) > 0L
            8 -> (value as Double) in 0.0..1.0
            9 -> (value as Double) in 0.0..1.0
            10 -> (value as Long) >= 0L
            13 -> (value as Long) >= 0L
            else -> (value as Long) > 0L
        }
    }

    override fun fromBundle(bundle: Bundle): ri {
        return bu1.b_2.b(bundle)
    }

    override fun fromBundle_2(bundle: Bundle): g_2 {
        return ba_2.c_2.b(bundle)
    }

    override fun isValid(list: List<*>): Boolean {
        return when (kind) {
            11 -> (list.size) >= 1
            else ->  (list.size) >= 1
        }
    }
}
