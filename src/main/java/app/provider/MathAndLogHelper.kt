/*
 * Another kind-switched set of callbacks. It turns a Cursor into EventRecord objects and passes a
 * container to RemoteConfigRegistrar.a. It also checks single values and lists against per-kind
 * rules and decodes a Bundle through a static b. The companion combines an array hash with a seed
 * and multiplier, and passes a tag and three-part text to the given y_2's b.
 */
package app.provider

import android.database.Cursor
import android.os.Bundle
import android.util.Base64
import app.components.ComponentCreator
import app.components.ComponentScope
import app.listeners.ListenerGroup
import app.parsing.ValueCheck
import app.playback.PlaybackListener
import app.priorities.Priorities
import app.transport.EventRecord
import app.validation.ListValidator
import app.validation.ValueValidator
import com.applovin.exoplayer2.an
import com.applovin.exoplayer2.g_2
import com.applovin.impl.sdk.y_2
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import java.util.Arrays

class MathAndLogHelper(val kind: Int) : EventStore.RowMapper, ValueValidator, ListValidator, g_2.a_2, ValueCheck,
    ComponentCreator, ListenerGroup.Event {

    constructor(eventInfo: PlaybackListener.EventInfo?, extra: Any?, kind: Int) : this(kind)

    override fun create(container: ComponentScope): Any {

        return RemoteConfigRegistrar.a(container)
    }

    override fun apply(input: Any?): Any {
        val cursor = input as Cursor
        val result = ArrayList<Any?>()
        // Reads from the cursor's current position to the end. Column 1 is the name, column 2 the
        // priority value and column 3 optional Base64 extras.
        while (cursor.moveToNext()) {
            val builder = EventRecord.builder()
            builder.setName(cursor.getString(1))
            builder.priority = Priorities.fromValue(cursor.getInt(2))
            val extras = cursor.getString(3)
            // A null column leaves extras null rather than an empty array, and Base64.decode
            // throws IllegalArgumentException on malformed input.
            builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
            result.add(builder.build())
        }
        return result
    }

    override fun validate(value: Any?): Boolean {
        return when (kind) {
            1 -> (value as Long) >= 0L
            2 -> (value as Long) >= 0L
            3 -> (value as Long) >= 0L
            4 -> (value as Long) >= 0L
            // Kind 6 is the only rule here that needs a strictly positive Double. Kind 8 wants a
            // fraction in 0..1, and every other kind tests for a non-negative Long.
            6 -> (value as Double) > 0.0
            8 -> (value as Double) in 0.0..1.0
            10 -> (value as Long) >= 0L
            11 -> (value as Long) >= 0L
            12 -> (value as Long) >= 0L
            13 -> (value as Long) >= 0L
            else -> (value as Long) >= 0L
        }
    }

    override fun fromBundle_2(bundle: Bundle): g_2 {
        return an.e_2.b(bundle)
    }

    override fun invoke(listener: Any?) {
        listener as PlaybackListener
    }

    override fun isValid(list: List<*>): Boolean {
        return when (kind) {
            5 -> list.size >= 1
            // Kind 7 needs at least two elements; all other kinds need one.
            7 -> list.size >= 2
            else -> list.size >= 1
        }
    }

    companion object {
        @JvmStatic
        fun hashOf(seed: Int, multiplier: Int, values: IntArray?): Int {
            // Arrays.hashCode gives 0 for null, so with seed 3 and multiplier 31 a null array
            // yields 93; large products wrap on Int overflow.
            return (Arrays.hashCode(values) + seed) * multiplier
        }

        @JvmStatic
        fun logSuccessfulRefresh(prefix: String, middle: String?, suffix: String?, logger: y_2, tag: String?) {
            logger.b(tag, StringBuilder(prefix).append(middle).append(suffix).toString())
        }
    }
}
