/*
 * Draws a horizontally scrolling audio waveform as rounded bars, painting bars before the current
 * position as played and the rest as unplayed. Callers fill bars, set scale and pass the scroll
 * offset to pointToIndex, which moves position. onDraw then renders only a window of bars around
 * that position. Each frame stacks four bands: a header for the playhead icon of marked bars, the
 * bar area, a strip of tick marks, and a row of whole-second time labels.
 */
package com.example.voicerecorder.customviews.wavegraph

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import paints.WaveformPaints
import shapes.WaveRect
import app.analytics.formatTimeShort
import waveform.WaveBar
import kotlin.math.roundToInt

@SuppressLint("AppCompatCustomView")
class PlayerWaveForm(context: Context, attributeSet: AttributeSet) : ImageView(context, attributeSet) {

    private val paints = WaveformPaints(context)

    val screenWidth = context.resources.displayMetrics!!.widthPixels.toFloat()
    private val maxGraphHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, context.resources.displayMetrics)
    /** The view's height, [maxGraphHeight], under the name the player's data loading reads. */
    val viewHeight: Float get() = maxGraphHeight
    private val dp12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics)

    /**
     * The four bands are 12, 120, 12 and 16 dp tall, each starting at the previous one's bottom,
     * for a total of the 160 dp in maxGraphHeight.
     */
    private val headerRect = WaveRect(0f, 0f, screenWidth, dp12)
    private val waveRect = WaveRect(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        headerRect.bottom, context.resources.displayMetrics!!.widthPixels.toFloat() -
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        headerRect.bottom + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, context.resources.displayMetrics)
    )
    private val markerRect = WaveRect(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        waveRect.bottom, context.resources.displayMetrics!!.widthPixels.toFloat() -
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        waveRect.bottom + dp12
    )
    private val textRect = WaveRect(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        markerRect.bottom, context.resources.displayMetrics!!.widthPixels.toFloat() -
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics),
        markerRect.bottom + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
    )

    val barWidth = resources.displayMetrics.widthPixels / 250f
    private val markerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
    val barStep = barWidth * 2
    /**
     * Since barStep is twice barWidth, the divisor is 3 × width/250, giving 250/3 ≈ 83.3, rounded
     * to 83, plus 10: 93 whenever both widths read the same display metrics.
     */
    private val screenCount = ((screenWidth / (barWidth + barStep))
    .roundToInt() + 10)
    private val barRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)

    var bars = ArrayList<WaveBar>()
    /**
     * Pixels per bar index; pointToIndex divides the scroll offset by it.
     */
    var scale = 0f

    /**
     * Index of the first unplayed bar; onDraw paints the bar before it, and everything left of
     * that, as played.
     */
    var position = 0


    /**
     * Callers pass the same x twice, so cx is that x. With a 12 dp header, playheadYC is 6 dp and
     * d is 3 dp, giving a 6 dp square icon centred in the header and a line from the header's
     * middle down to the bar area's bottom.
     */
    private fun drawPlayhead(playStartX: Float, playEndX: Float, canvas: Canvas) {
        val cx = (playStartX + playEndX) / 2f
        val playheadYC = headerRect.height() * 0.5f
        val drawable = paints.drawable
        if (drawable != null) {
            val d = playheadYC / 2f
            drawable.setBounds(
                (cx - d).roundToInt(),
                (headerRect.top + d).roundToInt(),
                (cx + d).roundToInt(),
                (headerRect.bottom - d).roundToInt()
            )
            drawable.draw(canvas)
        }
        canvas.drawLine(cx, waveRect.top - playheadYC, cx, waveRect.bottom, paints.linePaint)
    }


    private fun drawTimeLabel(canvas: Canvas, playStartX: Float, duration: Long) {
        // Only bars that fall on a whole second get a label and a tick.
        if (duration % 1000 == 0L) {
            val timeText = formatTimeShort(duration)
            // ascent is negative, so subtracting half of descent + ascent puts the text's vertical
            // middle on the band's centre line.
            val labelY = textRect.centerY() - (paints.textPaint.descent() + paints.textPaint.ascent()) / 2
            canvas.drawText(timeText, playStartX, labelY, paints.textPaint)
            canvas.drawRoundRect(
                playStartX,
                markerRect.top + markerRect.height() / 2f,
                playStartX,
                markerRect.bottom,
                markerRadius, markerRadius, paints.markerPaint
            )
        } else if (duration % 500 == 0L) {
            // Half-second marks are not drawn.
        }
    }


    // Maps a horizontal scroll offset to a bar index and moves the position there; -1 when outside the bars.
    fun pointToIndex(x: Int): Int {
        // x + screenWidth / 2 is the content point under the view's centre. If it lies before the
        // first bar or past the last, position is left as it was. At least one bar must exist.
        if (x + (screenWidth / 2) < bars[0].rect.left || x + (screenWidth / 2) > bars[bars.lastIndex].rect.right) return -1
        // Example: x = 45 with scale 6 gives 7.5, which roundToInt makes 8.
        position = (x / scale).roundToInt()
        return position
    }

    fun getMaxDuration(): Long {
        return bars[bars.lastIndex].duration
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clamping to 1 makes position - 1 at least 0, so when bars exist the played run starts at
        // a real index.
        if (position <= 0) position = 1
        // With 93 this runs i = 1..45. Both branches start at position - 1, so that bar's played
        // draw lands last.
        for (i in 1..<screenCount / 2) {
            // The unplayed run walks right from position - 1: with position 10, i = 1, 2, 3 draw
            // bars 9, 10, 11.
            if (position - 2 + i in 0..bars.lastIndex) {
                val index = position - 2 + i
                val bx = bars[index].rect.left
                canvas.drawRoundRect(bars[index].rect, barRadius, barRadius, paints.unplayedPaint)
                drawTimeLabel(canvas, bx, bars[index].duration)
                if (bars[index].isMarked) drawPlayhead(bx, bx, canvas)
            }
            // The played run walks left, so i = 1, 2, 3 draw bars 9, 8, 7. Out-of-range indices
            // are skipped on both sides, so near the ends fewer bars are drawn.
            if (position - i in 0..bars.lastIndex) {
                val index = position - i
                val bx = bars[index].rect.left
                canvas.drawRoundRect(bars[index].rect, barRadius, barRadius, paints.playedPaint)
                drawTimeLabel(canvas, bx, bars[index].duration)
                if (bars[index].isMarked) drawPlayhead(bx, bx, canvas)
            }

        }
    }

}
