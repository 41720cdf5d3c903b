/*
 * Renders a recording's amplitude samples as a waveform with two draggable handles and a playback
 * pointer, and reports handle and pointer changes to a listener. Samples go into amplitudes before
 * layout. onSizeChanged then splits the view into wave, tick and label bands, builds one hit-test
 * segment per sample in bars, places or restores the handles, and paints a resampled or padded set
 * of bars with time labels into waveBitmap. onDraw blits that bitmap and overlays shading, the
 * pointer and the handles from the shared marker state. Touches pick a handle on down, push the
 * prior handle state to history, move its index and x while dragging, and on release move the
 * pointer according to miteNiaMode.
 */
package com.example.voicerecorder.customviews.trimmer

import paints.WaveformPaints
import waveform.WaveFormListener
import entities.AmplitudeSample
import waveform.WaveFormEdit
import waveform.WaveFormHistory
import waveform.WaveFormMarker
import waveform.WaveFormSegment
import app.analytics.formatTimeShort
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.example.voicerecorder.R
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Waveform of a recording with two draggable handles that select
 * the part to trim or cut.
 */
@SuppressLint("AppCompatCustomView")
class WaveFormView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs) {

    /**
     * Holds the painted bars, ticks and labels. It is null until the first size change that has
     * samples, and it is replaced on each such change.
     */
    private var waveBitmap: Bitmap? = null

    val displayMetrics = context.resources.displayMetrics

    /**
     * Horizontal space of 47dp kept on each side of the wave band; setBarCount also adds it twice
     * to the view width.
     */
    private val margin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47f, displayMetrics)

    /**
     * Whole view bounds; a zero right or bottom edge tells onDraw that no size has been applied
     * yet.
     */
    private var viewRect: RectF = RectF(0f, 0f, 0f, 0f)
    /**
     * Wave band: inset by margin horizontally and spanning the top 85% of the view height.
     */
    private var waveRect: RectF = RectF(0f, 0f, 0f, 0f)
    /**
     * Band from below the ticks down to the view bottom, about 10% of the height; time labels are
     * centred vertically in it.
     */
    private var labelRect: RectF = RectF(0f, 0f, 0f, 0f)
    /**
     * Strip of 5% of the view height just under the wave band. For a 400px view the bands are
     * 0–340, 340–360 and 360–400.
     */
    private var tickRect: RectF = RectF(0f, 0f, 0f, 0f)

    /**
     * Bar width in whole pixels: screen width divided by 250 with integer division. The gap is
     * twice that, so each bar takes three widths.
     */
    private val barWidth = displayMetrics.widthPixels / 250
    private val barGap = barWidth * 2
    /**
     * Number of bars that fit between the margins. On a 1080px screen at density 2.75 the width is
     * 4, the gap 8 and the margin 129.25, so (1080 − 258.5) / 12 ≈ 68.46, rounded to 68.
     */
    private var  barCount =
        ((displayMetrics.widthPixels - margin.times(2)) / (barWidth +barGap)).roundToInt()
    /**
     * Bar count for the screen, captured before any setBarCount call; onSizeChanged compares the
     * sample count with it to choose between resampling and padding.
     */
    var defaultBarCount = barCount

    var visibleBarCount = defaultBarCount

    private val leftHandleDrawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.handle_left, null)
    private val rightHandleDrawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.handle_right, null)
    /**
     * Handle drawable width, 15dp. Drawables are twice as tall, and the touch radius is three
     * times this size.
     */
    private val handleSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        15f,
        context.resources.displayMetrics
    )

    /**
     * Stack of handle snapshots, one pushed at the start of every handle drag.
     */
    val history = WaveFormHistory()

    /**
     * Changes the drawn bar count and resizes the view to fit that many bars plus both margins,
     * keeping the current height. With width 4, gap 8 and margin 129.25, 100 bars give 1200 +
     * 258.5 = 1458.5, rounded to 1459px. The view needs layout params already, and before the
     * first size change the height taken is 0. A changed size reaches onSizeChanged, which
     * rebuilds everything.
     */
    fun setBarCount(newSize: Int) {
        barCount = newSize
        // Shadows the barWidth field: this is the total width of all bars and gaps.
        val barWidth = (barWidth + barGap) * newSize
        val newHeight = viewRect.height().roundToInt()
        val newWidth = (barWidth + margin + margin).roundToInt()
        layoutParams = layoutParams.apply {
            width = newWidth
            height = newHeight
        }
    }

    /**
     * The waveform data, in amplitudes
     */
    val amplitudes = ArrayList<AmplitudeSample>()

    /**
     * The rectangle of waveform data
     */
    val bars = ArrayList<WaveFormSegment>()

    /**
     * Time of the last segment, which is the last sample's time. It throws while bars is empty.
     */
    val maxDuration: Long
        get() = bars[bars.lastIndex].time

    /**
     * Handle being dragged: 0 for none, 1 for left, 2 for right. It is set on ACTION_DOWN and
     * reset to 0 on release or cancel.
     */
    private var selectedHandler: Int = 0

    /**
     * Distance of 50dp from each end of the wave band at which the handles start on first
     * placement.
     */
    private val edgeInset = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        50f,
        context.resources.displayMetrics
    )

    val styles = WaveformPaints(context)
    private val barPaint = styles.barPaint

    private val linePaint = Paint().apply {
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics
        )
        color = ContextCompat.getColor(context, R.color.dirColor)
    }

    /**
     * Fill for shading the region outside or between the handles, depending on miteNiaMode.
     */
    private val dimPaint = Paint().apply {
        color = Color.parseColor("#20F03E3E")
    }

    private val labelPaint = styles.labelPaint

    /**
     * Pointer as an index into amplitudes and bars, which have the same size after layout; -1
     * means no pointer is drawn.
     */
    var pointerIndex = -1

    /**
     * Each marker keeps a pixel x, the y of its drawable's centre, and the index of its segment.
     * Both x values at 0 mean not placed yet; -1 means restore x from the index after a resize.
     */
    val leftHandle = WaveFormMarker()

    val rightHandle = WaveFormMarker()

    /**
     * Mode 0 shades outside the handles and keeps the pointer between them. Mode 1 shades between
     * them and keeps the pointer outside. Other values skip both shading and pointer clamping.
     */
    var miteNiaMode: Int = 0

    var listener: WaveFormListener? = null

    /**
     * The getter first clamps pointerIndex for the mode, so reading it changes pointerIndex. It
     * then returns that sample's time, or -1 with no samples.
     */
    val pointerPosition: Int
        get() {
            if (miteNiaMode == 0) {
                with(pointerIndex) {
                    // Mode 0: an unset pointer, or one outside [left index, right index), jumps to
                    // the left handle. With handles at 35 and 160, a pointer at 170 becomes 35.
                    if ((this == -1) || this < leftHandle.index || this >= rightHandle.index) {
                        pointerIndex = leftHandle.index
                    }
                }
            } else if (miteNiaMode == 1) {
                with(pointerIndex) {
                    // Mode 1: an unset pointer, or one inside the handles, goes back to the first
                    // sample.
                    if (this == -1) {
                        pointerIndex = 0
                    } else if (this >= leftHandle.index && this < rightHandle.index) {
                        pointerIndex = 0
                    }
                }
                // This reads pointerIndex again after the block above; a pointer on the last
                // segment also wraps to 0.
                with(pointerIndex) {
                    if (this == bars.lastIndex) {
                        pointerIndex = 0
                    }
                }
            }
            return if (amplitudes.isNotEmpty()) amplitudes[pointerIndex].time.toInt() else -1
        }


    /**
     * Order matters: the bitmap goes first, then shading and the pointer over it, then the handle
     * lines and drawables on top.
     */
    override fun onDraw(canvas: Canvas) {
        // There is nothing to draw until onSizeChanged has set the bounds and built segments from
        // samples.
        if (viewRect.right == 0f || viewRect.bottom == 0f) {
            return
        }
        if (bars.isEmpty()) {
            return
        }
        waveBitmap?.let {
            try {
                canvas.drawBitmap(it, viewRect.left, viewRect.top, null)
            }catch (ex : Exception){
                ex.printStackTrace()
            }

        }
        // Shading covers only the wave band. In mode 0 it runs from the right handle to the view
        // edge and from 0 to the left handle.
        when (miteNiaMode) {
            0 -> {
                canvas.drawRoundRect(rightHandle.x, waveRect.top, width.toFloat(), waveRect.bottom, 0f, 0f, dimPaint)
                canvas.drawRoundRect(0f, waveRect.top, leftHandle.x, waveRect.bottom, 0f, 0f, dimPaint)
            }
            1 -> {
                canvas.drawRoundRect(leftHandle.x, waveRect.top, rightHandle.x, waveRect.bottom, 0f, 0f, dimPaint)
            }
        }
        // The pointer is a bar-wide rounded rect centred on the left edge of its segment, drawn
        // only for an index within bars.
        with(pointerIndex) {
            if (this > -1 && this <= bars.lastIndex) {
                canvas.drawRoundRect(
                    bars[pointerIndex].rect.left - (barWidth / 2f),
                    waveRect.top,
                    bars[pointerIndex].rect.left + (barWidth / 2f),
                    waveRect.bottom,
                    2f,
                    2f,
                    styles.pointerPaint
                )
            }
        }
        // Both indices at 0 means layout set no index, so the right handle moves to the last
        // segment for later draws. Otherwise, if both x values are 0, each handle is centred on
        // its segment.
        if (leftHandle.index == 0 && rightHandle.index == 0) {
            rightHandle.index = bars.lastIndex
        } else {
            if ((leftHandle.x == 0f) && (rightHandle.x == 0f)) {
                with(bars[leftHandle.index].rect) {
                    val leftdx = (left + right) / 2f
                    leftHandle.x = leftdx
                    Log.d(
                        "1",
                        "leftdx : $leftdx , idx : ${leftdx} , i : ${leftHandle.index}"
                    )
                }
                with(bars[rightHandle.index].rect) {
                    val rightdx = (left + right) / 2f
                    rightHandle.x = rightdx
                    Log.d("11", "11")
                }
            }
        }

        // Each drawable is handleSize wide and twice as tall, centred on the handle's x and y,
        // above a line spanning the wave band.
        canvas.drawLine(leftHandle.x, waveRect.top, leftHandle.x, waveRect.bottom, linePaint)
        leftHandleDrawable?.setBounds(
            (leftHandle.x - (handleSize / 2f)).toInt(),
            (leftHandle.y - (handleSize)).toInt(),
            (leftHandle.x + (handleSize / 2f)).toInt(),
            (leftHandle.y + (handleSize)).toInt()
        )
        leftHandleDrawable?.draw(canvas)
        canvas.drawLine(rightHandle.x, waveRect.top, rightHandle.x, waveRect.bottom, linePaint)
        rightHandleDrawable?.setBounds(
            (rightHandle.x - (handleSize / 2f)).toInt(),
            (rightHandle.y - (handleSize)).toInt(),
            (rightHandle.x + (handleSize / 2f)).toInt(),
            (rightHandle.y + (handleSize)).toInt()
        )

        rightHandleDrawable?.draw(canvas)
    }

    /**
     * All layout and painting happens here, and only when samples exist; with none, even the
     * superclass call is skipped. Samples set after layout therefore appear only after another
     * size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        if (amplitudes.isNotEmpty()) {
            super.onSizeChanged(w, h, oldW, oldH)
            viewRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
            waveRect = RectF(
                viewRect.left.plus(margin),
                viewRect.top,
                viewRect.right.minus(margin),
                viewRect.height() * 0.85f
            )
            tickRect = RectF(
                waveRect.left,
                waveRect.bottom,
                waveRect.right,
                waveRect.bottom + viewRect.height() * 0.05f
            )
            labelRect = RectF(viewRect.left, tickRect.bottom, viewRect.right, viewRect.bottom)
            waveBitmap = Bitmap.createBitmap(
                w, viewRect.height().roundToInt(),
                Bitmap.Config.ARGB_8888
            )

            // On first placement, with both x values at 0, the left handle sits 20% up from the
            // wave band's bottom and the right handle 20% down from its top; y is not changed
            // afterwards. Later calls set x to -1 so it is rebuilt from the index once the new
            // segments exist.
            if (leftHandle.x == 0f && rightHandle.x == 0f) {
                leftHandle.apply {
                    x = waveRect.left
                    y = waveRect.bottom - (waveRect.height() * 0.2f)
                }
                rightHandle.apply {
                    x = waveRect.right
                    y = waveRect.top + (waveRect.height() * 0.2f)
                }
            } else {
                leftHandle.x = -1f
                rightHandle.x = -1f
            }

            // One segment per sample, splitting the wave band evenly: 800px and 200 samples give
            // 4px each, with segment i starting at waveRect.left + 4i. Touch lookup, handles and
            // the pointer use these segments; the painted bars use their own spacing.
            val amplitudeWidth: Float = waveRect.width() / amplitudes.size
            bars.clear()
            amplitudes.forEachIndexed { i, sample ->
                bars.add(
                    WaveFormSegment(
                        RectF(
                            i * amplitudeWidth + waveRect.left,
                            waveRect.top,
                            i * amplitudeWidth + waveRect.left + amplitudeWidth,
                            waveRect.bottom
                        ),
                        sample.time,
                        sample.amplitude.roundToInt()
                    )
                )
            }

            // Limits for the starting handle positions, edgeInset in from each end of the wave
            // band.
            val minInclusiveLeftBoundary = bars[0].rect.let { bound ->
                bound.left + edgeInset
            }

            val maxInclusiveRightBoundary = (bars[bars.lastIndex].rect.let { bound ->
                bound.right - edgeInset
            })

            // Without a bar inside the boundaries (one sample, or a very narrow view) the handles
            // take the first and the last bar.
            var finalLeftIndex = 0
            var finalRightIndex = bars.lastIndex

            // First bar starting at or after the left boundary.
            run outer@{
                // With waveRect.left at 129, a 137.5px inset and 4px segments, the limit is 266.5,
                // and segment 35 (left edge 269) is picked.
                bars.forEachIndexed { index, bar ->
                    if (bar.rect.left >= minInclusiveLeftBoundary) {
                        finalLeftIndex = index
                        return@outer
                    }
                }
            }

            run outer@{
                // Scans down for the last segment whose right edge is at or before the right
                // limit; the guard makes the final -1 step match nothing.
                for (i in bars.size - 1 downTo -1) {
                    if (i >= 0 && bars[i].rect.right <= maxInclusiveRightBoundary) {
                        finalRightIndex = i
                        return@outer
                    }
                }
            }

            // Handles take the limits only while both indices are still 0; once set, their indices
            // are kept across resizes.
            if ((leftHandle.index == 0 && rightHandle.index == 0)) {

                leftHandle.index = finalLeftIndex
                leftHandle.x = minInclusiveLeftBoundary

                rightHandle.index = finalRightIndex
                rightHandle.x = maxInclusiveRightBoundary

            }

            // The listener receives the times of the limit segments.
            listener?.onStartChanged(bars[finalLeftIndex].time)
            listener?.onEndChanged(bars[finalRightIndex].time)

            val includedAmplitudes = ArrayList<AmplitudeSample>()
            // With more samples than the default bar count, one sample is taken every size /
            // barCount positions. 700 samples and 68 bars give a step of about 10.29, positions 0
            // to 689.7, so 68 samples. Rounding never passes lastIndex, because the loop stops
            // above it.
            if (amplitudes.lastIndex > defaultBarCount) {

                val stepSize = amplitudes.size.toFloat() / barCount
                var position = 0f
                while (position <= amplitudes.lastIndex) {
                    includedAmplitudes.add(amplitudes[position.roundToInt()])
                    position += stepSize
                }
                drawWaveform(includedAmplitudes)
            } else {

                includedAmplitudes.addAll(amplitudes)
                val lastIndex = includedAmplitudes.lastIndex
                // Pads the samples with random duplicates up to the bar count
                for (i in lastIndex until barCount) {
                    // Any sample may be copied, so a single amplitude works too. Each copy is
                    // inserted at its source index, next to the original. From 50 samples and 69
                    // bars, 20 copies are added, giving 70.
                    val randomNumber = Random.nextInt(amplitudes.size)
                    includedAmplitudes.add(randomNumber, amplitudes[randomNumber])
                }
                drawWaveform(includedAmplitudes)
                // Only this padding path reports the waveform as drawn and ready to the listener.
                listener?.onWaveformDrawn()
                listener?.onWaveformReady()
            }

            invalidate()

            // Handles marked -1 above go back onto their stored segment, left on its left edge and
            // right on its right edge, and the listener receives the new times.
            if (leftHandle.x == -1f) {
                Log.d("WAVE_FORM_VIEW", "REPOSITIONING_HANDLERS left: ${leftHandle.x}")
                leftHandle.x = bars[leftHandle.index].rect.left
                listener?.onStartChanged(bars[leftHandle.index].time)
            }
            if (rightHandle.x == -1f) {
                Log.d("WAVE_FORM_VIEW", "REPOSITIONING_HANDLERS right: ${rightHandle.x}")
                rightHandle.x = bars[rightHandle.index].rect.right
                listener?.onEndChanged(bars[rightHandle.index].time)
            }
            invalidate()
        } else {
            Log.d("Amps Empty", amplitudes.size.toString())
        }
    }

    /**
     * Draws the given samples as bars, with a time label and tick on every tenth bar,
     * into [waveBitmap]
     */
    private fun drawWaveform(waveformSamples: ArrayList<AmplitudeSample>) {
        // Pixels per amplitude unit, so a sample of Short.MAX_VALUE fills 80% of the wave band.
        // With a 340px band, 16384 gives about 136px.
        val barMaxHeight = (waveRect.height() * 0.8f) / Short.MAX_VALUE
        // Minimum bar height of 6dp, so quiet samples still show.
        val barMinWidth =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                displayMetrics
            ) * 2

        // Relies on the bitmap created in onSizeChanged, the only caller.
        val canvas = Canvas(waveBitmap!!)
        // Fills the bitmap across its width, down to the wave band's height, with the background
        // colour.
        canvas.drawRoundRect(
            0f, 0f, waveBitmap!!.width.toFloat(), waveRect.height(), 0f, 0f, Paint().apply {
                color = context.getColor(R.color.softBlack)
            }
        )
        waveformSamples.forEachIndexed { i, amp ->
            Log.d("KKK", "$i")
            // Bars use a fixed stride of width plus gap from waveRect.left, independent of segment
            // width. With width 4 and gap 8, bar 10 starts 120px in.
            val left = waveRect.left + i * (barWidth + barGap)
            val right = left + barWidth
            // bottom holds the bar height, not a coordinate. It is raised to the minimum and then
            // centred on the wave band.
            val bottom = (amp.amplitude * barMaxHeight).let { maxHeight ->
                if (maxHeight < barMinWidth) {
                    barMinWidth
                } else {
                    maxHeight
                }
            }
            val top = waveRect.centerY() - bottom / 2

            canvas.drawRoundRect(RectF(left, top, right, top + bottom), 4f, 4f, barPaint)
            // Every tenth drawn bar, counting from 0, gets a time label from its sample's duration
            // and a tick in the lower half of tickRect.
            if (i % 10 == 0) {
                // Subtracting half of descent plus ascent centres the text vertically on
                // labelRect.
                canvas.drawText(
                    formatTimeShort(amp.duration),
                    (left + right) / 2,
                    labelRect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2,
                    labelPaint
                )
                canvas.drawRoundRect(
                    RectF(
                        (left + right) / 2,
                        tickRect.top + tickRect.height() * 0.5f,
                        (left + right) / 2,
                        tickRect.bottom
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        resources.displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        resources.displayMetrics
                    ), styles.tickPaint
                )
            }
        }
    }

    /**
     * A gesture is followed only if ACTION_DOWN lands near a handle and returns true. Moves then
     * drag that handle, and release updates the pointer.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                when (selectedHandler) {
                    1 -> {
                        // Segments span the whole band height, so any y inside it matches; this
                        // probe lies a quarter of the way down, since waveRect.top is 0.
                        val midLeft = waveRect.centerY() / 2
                        // The left handle stays inside the wave band and at least two gaps (16px
                        // with an 8px gap) left of the right handle. Outside that range the move
                        // is ignored but still consumed.
                        if (x >= waveRect.left && x < rightHandle.x - (barGap * 2)) {
                            // dx < 0 means moving right, so the scan runs up from the current
                            // index; dx > 0 scans down. RectF.contains excludes the right edge, so
                            // only one segment matches.
                            val dx = leftHandle.x - x
                            if (dx < 0) {
                                for (i in leftHandle.index until bars.size) {
                                    if (bars[i].rect.contains(x, midLeft)) {
                                        with(bars[i]) {
                                            this@WaveFormView.leftHandle.index = i
                                        }
                                    }
                                }
                            } else if (dx > 0) {
                                for (i in leftHandle.index downTo 0) {
                                    if (bars[i].rect.contains(x, midLeft)) {
                                        with(bars[i]) {
                                            this@WaveFormView.leftHandle.index = i
                                        }
                                    }
                                }
                            }
                            Log.d("dx-tx", "$dx")
                            listener?.onStartChanged(bars[leftHandle.index].time)
                            // x follows the finger rather than snapping to the segment.
                            leftHandle.x = x
                        }
                        Log.d("WAVE_FORM_VIEW", "ACTION)_MOVE :- LEFT_HANDLER : $pointerIndex")
                        invalidate()
                        return true
                    }
                    2 -> {
                        val midRight = waveRect.centerY()
                        // Mirror of the left handle: at least two gaps right of the left handle
                        // and short of waveRect.right. Here the probe y is the band's centre.
                        if (x >= leftHandle.x + (barGap * 2) && x < waveRect.right) {
                            val dx = rightHandle.x - x
                            if (dx < 0) {
                                for (i in rightHandle.index until bars.size) {
                                    if (bars[i].rect.contains(x, midRight)) {
                                        with(bars[i]) {
                                            rightHandle.index = i
                                        }
                                    }
                                }
                            } else if (dx > 0) {
                                for (i in rightHandle.index downTo 0) {
                                    if (bars[i].rect.contains(x, midRight)) {
                                        with(bars[i]) {
                                            rightHandle.index = i
                                        }
                                    }
                                }
                            }
                            Log.d("dx-tx", "$dx")
                            listener?.onEndChanged(bars[rightHandle.index].time)
                            rightHandle.x = x
                        }
                        Log.d("WAVE_FORM_VIEW", "ACTION)_MOVE :- RIGHT_HANDLER")
                        invalidate()
                        return true
                    }
                }
                // With no handle selected, the move is not consumed.
                return false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // If a pointer is set, release moves it: a left drag in mode 0 sends it to the
                // left index, a left drag in mode 1 to 0, and a right drag in mode 1 to the right
                // index. A right drag in mode 0 leaves it, and a release with no handle sends it
                // to the left index.
                listener?.onHandleReleased()
                if (pointerIndex > -1) {
                    Log.d(
                        "WAVE_FORM_VIEW",
                        "ACTION_UP : pointer : $pointerIndex selectedHandler : $selectedHandler"
                    )
                    when (selectedHandler) {
                        1 -> {
                            Log.d("WAVE_FORM_VIEW", "ACTION_UP :- LEFT_HANDLER")

                            if (miteNiaMode == 0) {
                                pointerIndex = leftHandle.index
                                listener?.onPointerChanged(amplitudes[pointerIndex].time)
                            } else if (miteNiaMode == 1) {
                                pointerIndex = 0
                                listener?.onPointerChanged(amplitudes[pointerIndex].time)
                            }
                        }
                        2 -> {
                            Log.d("WAVE_FORM_VIEW", "ACTION_UP :- RIGHT_HANDLER")
                            if (miteNiaMode == 1) {
                                pointerIndex = rightHandle.index
                                listener?.onPointerChanged(amplitudes[pointerIndex].time)
                            }
                        }
                        0 -> {
                            if (pointerIndex > -1) {
                                pointerIndex = leftHandle.index
                                listener?.onPointerChanged(amplitudes[pointerIndex].time)
                            }
                        }
                    }
                }
                selectedHandler = 0
                return false
            }

            MotionEvent.ACTION_DOWN -> {
                // Hit area is a circle of radius 3 × handleSize around each drawable's centre;
                // 15dp at density 2.75 gives about 124px.
                var isDraggingLeftHandle = isPointInCircle(x, y,
                    leftHandle.x,
                    leftHandle.y,
                    handleSize*3
                )

                var isDraggingRightHandle = isPointInCircle(x, y,
                    rightHandle.x,
                    rightHandle.y,
                    handleSize*3
                )
                // A snapshot of both handles' x and index, taken before the drag, goes to history.
                // If both circles contain the touch, the left handle wins. Returning true keeps
                // the following moves coming here.
                if (isDraggingLeftHandle || isDraggingRightHandle) {
                    WaveFormEdit(
                        left = WaveFormMarker().apply {
                            this.x = leftHandle.x
                            this.index = leftHandle.index
                        }, right = WaveFormMarker().apply {
                            this.x = rightHandle.x
                            this.index = rightHandle.index
                        }
                    ).also {
                        history.edits.push(it)
                    }
                    selectedHandler = if (isDraggingLeftHandle) 1 else 2
                    invalidate()
                    return true
                }
                return false
            }

            else -> return false
        }
    }



    companion object {
        /**
         * True when the Euclidean distance to the centre is at most radius, edge included: (3, 4)
         * is inside radius 5 around (0, 0).
         */
        private fun isPointInCircle(x: Float, y: Float, cx: Float, cy: Float, radius: Float): Boolean {
            return sqrt((x - cx).toDouble().pow(2.0) + (y - cy).toDouble().pow(2.0)).toFloat() <= radius
        }
    }

}
