package shapes

import android.graphics.RectF

/**
 * A region of a waveform view (header, wave, markers, labels), drawn and measured as a [RectF].
 */
class WaveRect(left: Float, top: Float, right: Float, bottom: Float) : RectF(left, top, right, bottom)
