/*
 * Groups small helpers and several single-method interface implementations behind one class whose
 * kind picks the rule in isNonNegative. The companion functions are stateless: integer arithmetic,
 * string building and scheduling a ClickGateResetTask, which the click listeners call right after
 * locking ClickGuard.
 */
package app.recordings

import android.os.Bundle
import android.os.Handler
import app.config.ListRule
import app.config.ValueRule
import app.media.analytics.PlaybackListener
import app.media.extractor.Extractor
import app.media.extractor.ExtractorProvider
import app.media.formats.FormatExtractor
import app.media.util.ListenerGroup
import app.recording.ClickGateResetTask
import app.support.Callback
import java.io.InputStream
import java.io.ObjectInputStream

public final class ValidatorHelper(val kind: Int) : ValueRule, ListRule,
    com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.d.h_2.a_2,
    com.vungle.ads.internal.util.e_2.a_2, ExtractorProvider, Callback,
    ListenerGroup.Event<PlaybackListener> {

    /**
     * Returns a new one-element array on every call.
     */
    override fun createExtractors(): Array<Extractor> {
        return arrayOf(FormatExtractor())
    }

    companion object {
        @JvmStatic
        fun scaleAndOffset(value: Int, factor: Int, divisor: Int, offset: Int): Int {
            return value * factor / divisor + offset
        }

        @JvmStatic
        fun appendPair(sb: StringBuilder, a: String, b: Any?): String {
            sb.append(b)
            sb.append(a)
            return sb.toString()
        }

        @JvmStatic
        fun concatFive(a: String, b: String, c: String, d: String, e: String): StringBuilder {
            return StringBuilder(a).append(b).append(c).append(d).append(e)
        }

        @JvmStatic
        fun postDelayedClick(handler: Handler, delayMillis: Long) {
            handler.postDelayed(ClickGateResetTask(), delayMillis)
        }

        /** The name the dialogs' click listeners call [postDelayedClick] by. */
        @JvmStatic
        fun scheduleClickReset(handler: Handler, delayMillis: Long) = postDelayedClick(handler, delayMillis)
    }

    /**
     * Kind 7 needs a Double in [0, 1]; every other kind needs a Long of at least 0. A value of
     * another boxed type, such as an Int, throws ClassCastException.
     */
    override fun isNonNegative(value: Any): Boolean {
        return when (this.kind) {
            1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13 -> {
                val l = value as Long
                l >= 0L
            }
            7 -> {
                val d = value as Double
                d >= 0.0 && d <= 1.0
            }
            else -> (value as Long) >= 0L
        }
    }

    override fun fromBundle_2(bundle: Bundle): com.applovin.exoplayer2.g_2 {
        return com.applovin.exoplayer2.b.d_2.b(bundle)
    }

    override fun invoke(data: PlaybackListener) {
        // Nothing is delivered to the listener for this event.
    }

    /**
     * True for any non-empty list; an empty list fails.
     */
    override fun isValid(it: List<*>): Boolean {
        return it.size >= 1
    }

    override fun provideObjectInputStream(inputStream: InputStream): ObjectInputStream {
        return com.vungle.ads.internal.util.e_2.a(inputStream)
    }

    override fun release() {
        com.applovin.exoplayer2.d.h_2.a_2.b()
    }

    /**
     * Every object made through this constructor has kind 23 and ignores all three arguments.
     */
    constructor(index: Int, time: Long, eventInfo: PlaybackListener.EventInfo) : this(23)
}
