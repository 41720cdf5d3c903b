/*
 * Holds one drawn bar of the player waveform. selected and isFlag both read and write the single
 * isMarked flag, so setting any one of them changes all three; time is duration under another
 * name.
 */
package waveform

import android.graphics.RectF

/**
 * One bar of the player waveform: where it is drawn ([rect]), the time of its sample in ms
 * ([duration]) and whether a flag marks it ([isMarked]).
 */
class WaveBar(
    val rect: RectF,
    val duration: Long,
    var isMarked: Boolean,
) {
    // The same values under the names the player's flag and seek code uses.
    var selected: Boolean
        get() = isMarked
        set(value) { isMarked = value }
    var isFlag: Boolean
        get() = isMarked
        set(value) { isMarked = value }
    val time: Long get() = duration
}
