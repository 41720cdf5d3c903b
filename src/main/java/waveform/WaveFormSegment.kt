package waveform

import android.graphics.RectF

/**
 * One amplitude of the editor waveform as a touch target: the full-height [rect] it covers, the
 * [time] of its sample in ms and the sample's rounded [amplitude].
 */
class WaveFormSegment(
    val rect: RectF,
    val time: Long,
    val amplitude: Int,
) {
    /** [rect] under the name the undo and redo listeners use. */
    val bounds: RectF get() = rect
}
