/*
 * A mutable handle of the editor waveform; every field starts at zero, and position reads and
 * writes x itself, so the two never differ.
 */
package waveform

/**
 * A handle of the editor waveform: where it is drawn ([x], [y]) and the bar it stands on
 * ([index]). Copies of both handles make up a [WaveFormEdit].
 */
class WaveFormMarker {
    var x: Float = 0f
    var y: Float = 0f
    var index: Int = 0

    /** [x] under the name the undo and redo listeners use. */
    var position: Float
        get() = x
        set(value) {
            x = value
        }
}
