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
)
