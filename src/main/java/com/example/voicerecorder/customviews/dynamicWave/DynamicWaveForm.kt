/*
 * Draws a list of timed amplitude samples as a bar waveform that scrolls past a fixed cursor line
 * at the centre, with a time label on each whole second and a marker on each marked sample. Four
 * stacked strips (marker, wave, time, label) are laid out in init from the screen size and rebuilt
 * from the real view size in onSizeChanged; the bar width stays as init set it. Samples arrive
 * through setAmplitudes or addAmplitude, and currentIndex is the cursor into them. onDraw reads
 * AudioRecorderService.recordingState to pick a layout: the newest sample at the centre while
 * simply recording, or bars on both sides of currentIndex in the other two states. Touch drags
 * move currentIndex by whole bar slots, but only in the hovering state while touchEnabled is set.
 */
package com.example.voicerecorder.customviews.dynamicWave

import paints.WaveformPaints

import U2.WaveAnimatorListener
import shapes.WaveRect

import entities.AmplitudeSample

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.example.voicerecorder.services.AudioRecorderService

import java.util.ArrayList
import java.util.Locale

import kotlin.math.roundToInt

class DynamicWaveForm(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paints = WaveformPaints(context)

    //    ----------------------VARIABLES------------------------------
    @JvmField var currentIndex: Int = Companion.INITIAL_INDEX
    /**
     * Samples in drawing order, each carrying its time in ms. trimToDuration and getMaxDuration
     * read the last element's duration as the end of the recording. setAmplitudes replaces this
     * reference with the caller's own list.
     */
    @JvmField var amplitudes = ArrayList<AmplitudeSample>()
    companion object{
        const val INITIAL_INDEX = 0

        // Bars nearest the cursor are drawn shorter
        @JvmStatic
        fun getScaleFactor(index: Int): Float = when (index) {
            // Example: an amplitude of 20000 one bar from the cursor is drawn as if it were 12000.
            // From index 3 outward, bars keep full height.
            0 -> 0.3f
            1 -> 0.6f
            2 -> 0.9f
            else -> 1f
        }
    }
    private val cornerRadius: Float
    /**
     * Fixed in init by dividing the screen-width wave area into 250 parts, and never recomputed in
     * onSizeChanged. Bar size therefore follows the display width, not the view width.
     */
    @JvmField val barWidth: Float
    private val extraGapBetweenBars: Float
    /**
     * Pixels per amplitude unit. It is recomputed in onSizeChanged from the new waveRect height.
     */
    private var verticalScale: Float
    /**
     * Smallest half-height a bar gets, both above and below the centre line.
     */
    private val minHeight: Float
    @JvmField val animator: ValueAnimator
    /**
     * Pixel shift subtracted from every bar's x in onDraw. onDown resets it to 0.
     */
    var scrollOffset: Float = 0f
    /**
     * The x of the last point where a scroll step was taken. Because it only moves on a step,
     * moves shorter than one bar slot add up across onScroll calls.
     */
    private var lastTouchX = 0f
    private val barCornerRadius: Float

    //    ---------------------RECTS------------------------------
    private var bounds: WaveRect
    /**
     * Holds the bars, the centre line and the cursor indicator. Its vertical centre is the axis
     * the bars are mirrored around.
     */
    var waveRect: WaveRect
    private var markerRect: WaveRect
    private var timeRect: WaveRect
    private var labelRect: WaveRect

    private val gestureDetector: GestureDetector

     /**
      * Gates drag scrolling in onTouchEvent while the state is hovering.
      */
     var touchEnabled = true



//    ------------------------------------------------------------------------INIT BLOCK------------------------------------------------------------------------
    init {

        // The rectangles built here use the screen width and a fixed 235 dp height. They only hold
        // until onSizeChanged replaces them with ones derived from the real view size.
        val displayMetrics = context.resources.displayMetrics

        val width = displayMetrics.widthPixels.toFloat()
        val height =  TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            235f,
            displayMetrics
        )
        this.bounds = WaveRect(0f, 0f, width, height)

        val startX = 0f + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f, // Ensure 0 margin
            displayMetrics
        )
        val startY = bounds.top + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            displayMetrics
        )
        val endX = bounds.right - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f, // Ensure 0 margin
            displayMetrics
        )
        val endY = bounds.bottom - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            35f,
            displayMetrics
        )

        // With 0 dp side margins, waveRect spans the full width, from 20 dp below the top to 35 dp
        // above the bottom. On a 3x density screen that is 60 px to 600 px of a 705 px height.
        this.waveRect = WaveRect(startX, startY, endX, endY)

//        (i) THIS IS THE MARKER_RECT

        val markerRectTop = bounds.top
        val markerRectBottom = markerRectTop + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            displayMetrics
        ) // Set the desired height of the marker rect

        this.markerRect = WaveRect(
            startX,
            markerRectTop,
            endX,
            markerRectBottom
        )

//        (ii) THIS IS THE TIME_RECT
        val timeRectLeft = this.waveRect.left
        // The time rect sits 15 dp tall directly under waveRect, and the label rect sits 20 dp
        // under that, so labels hang below the tick marks.
        val timeRectTop = this.waveRect.bottom

        val timeRectRight = this.waveRect.right
        val timeRectBottom = timeRectTop + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15f,
            displayMetrics
        )


        this.timeRect = WaveRect(
            timeRectLeft,
            timeRectTop,
            timeRectRight,
            timeRectBottom
        )

//        (i) THIS IS THE LABEL_RECT
        labelRect = WaveRect(
            this.waveRect.left,
            timeRectBottom,
            this.waveRect.right,
            timeRectBottom + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                displayMetrics
            )
        )


        cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics
        )
        minHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3f,
            displayMetrics
        ) // The minimum height a bar should have


        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            context.resources.displayMetrics
        )


        val rectWidth: Float = this.waveRect.right - this.waveRect.left
        val desiredBarCount = 250

        // Example: a 1080 px wide area gives a barWidth of 4.32 px and an 8.64 px gap. One bar
        // slot is then 12.96 px, and about 83 slots fit across.
        barWidth = rectWidth / desiredBarCount
        extraGapBetweenBars = 2f * barWidth // Gap between bars for spacing

        // The numerator works out to 80% of waveRect's height. An amplitude of 32767 at full scale
        // therefore has a half-height of 40%, and its bar leaves 10% free at the top and bottom.
        val rectHeight: Float = this.waveRect.bottom - (this.waveRect.height() * 0.1f)
        verticalScale =
            (rectHeight - ((this.waveRect.height() * 0.1f) + this.waveRect.top)) / 32767


        // Spans exactly one bar slot over 100 ms, and its updates go to a WaveAnimatorListener
        // holding this view.
        animator = ValueAnimator.ofFloat(0f, (barWidth + extraGapBetweenBars)).apply {
            duration = 100
            addUpdateListener(WaveAnimatorListener(this@DynamicWaveForm))
        }

        barCornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            displayMetrics
        )

        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Starts each drag from the touch point with no leftover pixel offset.
                override fun onDown(e: MotionEvent): Boolean {
                    lastTouchX = e.x
                    scrollOffset = 0f
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float,
                ): Boolean {

                    // Calculate the scroll offset
                    val offsetX = e2.x - lastTouchX

                    // Step by at least one bar once the finger moved past a bar width
                    if (offsetX > 0) {
                        // A finger moving right shows earlier samples, so the cursor index goes
                        // down. Nothing happens until the move is longer than one slot.
                        if(offsetX > barWidth+extraGapBetweenBars) {
                        val division = offsetX / (barWidth + extraGapBetweenBars)
                        // Example: with 12.96 px slots, a 40 px move gives 3.09, which rounds to 3
                        // steps back. A 15 px move gives 1.16 and steps once.
                        currentIndex -= if (division.roundToInt() > 1) division.roundToInt() else 1
                        if (currentIndex <= 0) {
                            currentIndex = 0
                        }
                            // Resetting to the current x drops the remainder. A 40 px move
                            // advances three slots (38.88 px), and the extra 1.12 px is not
                            // carried into the next step.
                            lastTouchX = e2.x

                        }

                    } else {
                        // A leftward move runs the mirror logic, moving toward later samples and
                        // clamping at the last index. A zero move changes nothing, because 0 never
                        // exceeds a slot.
                        val offset = -1 * offsetX
                        if (offset > barWidth + extraGapBetweenBars) {
                            val division= offset / (barWidth + extraGapBetweenBars)
                            currentIndex += if(division.roundToInt()>1)division.roundToInt() else 1
                            if (currentIndex >= amplitudes.size - 1) {
                                currentIndex = amplitudes.lastIndex
                            }
                            lastTouchX = e2.x

                        }
                    }
                    // Redraws on every scroll event, even when no step was taken.
                    invalidate()
                    return true
                }
            })


    }
    /**
     * Removes samples from the end while the last one's duration is above max, so only a trailing
     * run of longer samples is dropped. The cursor is pulled back only when it pointed past the
     * new end, which is also the only case that requests a redraw here.
     */
    fun trimToDuration(max:Long){
        while (amplitudes[amplitudes.lastIndex].duration > max) {
            amplitudes.removeAt(amplitudes.lastIndex)
        }
        if(currentIndex>amplitudes.lastIndex) {
            currentIndex = amplitudes.lastIndex
            invalidate()
        }
    }

    /**
     * Draws a marker icon in the top strip and a vertical line through waveRect at the bar's
     * centre. Example: with a 40 px markerRect, the icon is 20 px square, inset 10 px from the top
     * and bottom, and the line starts 20 px above waveRect's top.
     */
    private fun drawMarker(barLeft: Float, barRight: Float, canvas: Canvas) {
        val paint = paints.markerLinePaint
        val barCenter = (barLeft + barRight) / 2
        val markerRectHeight = markerRect.height() * 0.5f

        val markerDrawable = paints.markerDrawable
        // When the paints supply no icon, none is drawn, but the line still is.
        markerDrawable?.let {
            val drawableWidth = markerRectHeight / 2f
            val left = barCenter - drawableWidth
            val top = markerRect.top + drawableWidth
            val right = barCenter + drawableWidth
            val bottom = markerRect.bottom - drawableWidth // Align with vertical line


            it.setBounds(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
            it.draw(canvas)
        }

        val lineStartY = waveRect.top - markerRectHeight
        val lineEndY = waveRect.bottom
        canvas.drawLine(barCenter, lineStartY, barCenter, lineEndY, paint)
    }
    /**
     * Only durations on an exact second get a label and a tick. With the 100 ms steps that
     * addAmplitude uses, one bar in ten is labelled.
     */
    private fun drawTime(canvas: Canvas, barLeft: Float, currentDuration: Long) {
        val rectColor = paints.timeTickPaint
        if (currentDuration % 1000 == 0L) {
            // Example: 3 725 000 ms gives 3725 s, so seconds is 5, minutes is 62 mod 60 = 2 and
            // hours is 1, printed as 01:02:05. Likewise, 65 000 ms prints as 01:05, since hours is
            // 0.
            val totalSeconds = currentDuration / 1000
            val seconds = totalSeconds % 60
            val minutes = (currentDuration / (1000 * 60)) % 60
            val hours = currentDuration / (1000 * 60 * 60)

            val formattedTime = if (hours > 0) {
                // Locale.ENGLISH keeps the digits ASCII whatever the device language.
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            }

            val x = barLeft
            val y = labelRect.centerY()


            val textPaint = paints.timeTextPaint

            // Subtracting half of ascent plus descent centres the glyphs on the label rect's
            // middle, instead of putting the baseline there.
            canvas.drawText(formattedTime, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)

            // The tick covers the lower 35% of the time rect, at barLeft.
            val rectTop = timeRect.top + (timeRect.height() * 0.65f)
            val rectBottom = timeRect.top + timeRect.height()

// Define the left and right coordinates of the rectangle
            val rectLeft = barLeft
            val rectRight = barLeft



// Draw the rounded rectangle
            canvas.drawRoundRect(
                rectLeft,
                rectTop,
                rectRight,
                rectBottom,
                cornerRadius,
                cornerRadius,
                rectColor
            )



        } else if(currentDuration%500 == 0L){
        }






    }
    /**
     * Takes the caller's list itself, so changes the caller makes to it are seen by the next draw.
     * The cursor moves to the newest sample, or to -1 for an empty list, and no redraw is
     * requested here.
     */
    fun setAmplitudes(amps: ArrayList<AmplitudeSample>) = synchronized(this) {

        this.amplitudes = amps
        this.currentIndex = amps.lastIndex


    }
     /**
      * Example: moving from index 10 to 13 with 12.96 px slots animates over 38.88 px; moving back
      * gives a negative distance. currentIndex is set right after start, so drawing during the
      * animation already uses the target index.
      */
     fun animateToIndex(index: Int) {
        // Calculate the distance to move the waveform
        val distance = (index - currentIndex) * (barWidth + extraGapBetweenBars)

        // Create and start the animation
        val animator = ValueAnimator.ofFloat(0f, distance).apply {
            duration = 100  // Duration of the animation in milliseconds
            addUpdateListener(WaveAnimatorListener(this@DynamicWaveForm))
        }

        animator.start()

        // Update the current index
        currentIndex = index
    }
     fun getCurrentIndex(): Int {
        return currentIndex
    }
     fun getCurrentDuration(): Long {
        // Returns -1 when the cursor is outside the list, such as the -1 left by an empty
        // setAmplitudes. getCurrentDurationForPlayer returns 0 in the same case.
        return if (currentIndex in 0..amplitudes.lastIndex) amplitudes[currentIndex].duration else -1L
    }
    fun getMaxDuration():Long{
        // Reads the last sample, so the list must not be empty.
        return amplitudes[amplitudes.lastIndex].duration
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With fewer than two samples nothing is drawn at all, not even the centre line or the
        // cursor indicator.
        if (amplitudes.size < 2) return
        val centerX = (waveRect.left + waveRect.right) / 2
        val centerY = waveRect.centerY()
        val rectWidth = waveRect.right - waveRect.left
        // Example for numberOfBars: a 1080 px width over 12.96 px slots is 83.3 slots. Halved,
        // that is 41.7, rounded to 42, plus 1 gives 43 bars per side, the last one reaching past
        // the edge.
        val drawableWidth = barWidth + extraGapBetweenBars
        // Number of bars drawn on each side of the center
        val numberOfBars = (rectWidth / drawableWidth / 2f).roundToInt() + 1

        // Draw the horizontal line in the center
        val lineThickness = 1.5f
        // The line is 3 px thick in raw pixels, not dp, and runs across the whole view width.
        val lineTop = waveRect.centerY() - lineThickness
        val lineBottom = waveRect.centerY() + lineThickness
        val lineWidth = this.width.toFloat()
        val centerLineRadius = 0f
        val centerLinePaint = paints.centerLinePaint
        canvas.drawRoundRect(
            0f, lineTop, lineWidth, lineBottom,
            centerLineRadius, centerLineRadius, centerLinePaint
        )

        // Depending on recording state, adjust waveform rendering
        when(AudioRecorderService.recordingState){
            "simple_recording"->{
                // === Draw waveform bars during simple recording ===
                val startOffsetAmpIndex = (amplitudes.lastIndex - numberOfBars).let { if (it > 0) it else 0 }
                // During simple recording the newest sample always sits at the centre and older
                // ones go leftward, whatever currentIndex holds. At most numberOfBars + 1 samples
                // are drawn.
                run {
                    var index = amplitudes.lastIndex
                    var barsFromCenter = 0
                    while (index >= startOffsetAmpIndex) {
                        val value = amplitudes[index]
                        // Each bar's left edge sits barsFromCenter slots left of centerX, shifted
                        // by scrollOffset. The newest bar therefore starts at the cursor line and
                        // gets the 0.3 scale.
                        val barCenterX = centerX - (barsFromCenter * drawableWidth) - scrollOffset
                        val barLeft = barCenterX
                        val barRight = barLeft + barWidth
                        val waveColor = value.isActiveSegment

                        val scaleFactor = getScaleFactor(barsFromCenter)

                        val amplitude = (value.amplitude * scaleFactor / 2f) * verticalScale
                        var top = centerY - amplitude
                        var bottom = centerY + amplitude
                        val paintToUse = if(waveColor) paints.highlightedBarPaint else paints.barPaint
                        // Clamping each side to minHeight keeps quiet samples visible as bars at
                        // least twice minHeight tall.
                        if (centerY - top < this.minHeight) {
                            top = centerY - this.minHeight
                        }
                        if (bottom - centerY < this.minHeight) {
                            bottom = centerY + this.minHeight
                        }

                        // Draw rounded bar
                        val cornerRadius = barCornerRadius
                        canvas.drawRoundRect(
                            barLeft, top, barRight, bottom,
                            cornerRadius, cornerRadius, paintToUse
                        )
                        drawTime(canvas, barLeft, value.duration)
                        if (value.isMarked) {
                            drawMarker(barLeft, barRight, canvas)
                        }

                        if (index == startOffsetAmpIndex) break
                        index--
                        barsFromCenter++
                    }
                }

                // Add a few empty columns to the right side
                for (i in 1 until numberOfBars) {
                    // Placeholders fill slots 1 to numberOfBars - 1 to the right of centre, with
                    // time labels 100 ms apart after the last sample. Example: a last duration of
                    // 4 800 ms puts the 00:05 label on slot 2.
                    val barLeft = (centerX + (drawableWidth) * i) - scrollOffset
                    val barRight = barLeft + barWidth
                    // verticalScale times 3 is far below minHeight for a waveRect of ordinary
                    // height, so these placeholders end up drawn at the minimum height.
                    val barHeight = verticalScale*3f
                    val barTop = centerY - barHeight
                    val barBottom = centerY + barHeight
                    drawTime(canvas, barLeft, amplitudes[amplitudes.lastIndex].duration + (i * 100))
                    val top = when {
                        centerY - barTop < this.minHeight -> centerY - this.minHeight
                        else -> barTop
                    }
                    val bottom = when {
                        barBottom - centerY < this.minHeight -> centerY + this.minHeight
                        else -> barBottom
                    }
                    val completeBarPaint = paints.emptyBarPaint
                    canvas.drawRoundRect(
                        barLeft, top, barRight, bottom,
                        barCornerRadius, barCornerRadius, completeBarPaint
                    )
                }

            }


//            -----------------CASE OVERRECORDING----------------------------

            "over_recording"->{

                // Over-recording draws around currentIndex. Slot i right of centre shows sample
                // currentIndex + i and slot i left shows currentIndex - i, both with the same
                // scale factor, so bars shrink toward the cursor from both sides.
                if (numberOfBars >= 0) {
                    for (i in 0..numberOfBars) {
                        // Past the last sample the right side draws nothing, leaving that side
                        // blank rather than filling it with placeholders.
                        val bar = if(currentIndex+i<=amplitudes.lastIndex) amplitudes[currentIndex+i] else null
                        val barCenterX = centerX + (drawableWidth * i) - scrollOffset
                        val barLeft = barCenterX
                        val barRight = barLeft + barWidth

                        val scaleFactor = getScaleFactor(i)
                        bar?.let {
                            val waveColor = it.isActiveSegment
                            val barHeight = (it.amplitude * scaleFactor / 2f) * verticalScale
                            var barTop = centerY - barHeight
                            var barBottom = centerY + barHeight
                            val paintToUse = if(waveColor) paints.highlightedBarPaint else paints.barPaint


                            if (centerY - barTop < this.minHeight) {
                                barTop = centerY - this.minHeight
                            }
                            if (barBottom - centerY < this.minHeight) {
                                barBottom = centerY + this.minHeight
                            }

                                // Draw rounded bar
                                val cornerRadius = barCornerRadius
                                canvas.drawRoundRect(
                                    barLeft, barTop, barRight, barBottom,
                                    cornerRadius, cornerRadius, paintToUse
                                )
                                drawTime(canvas, barLeft, it.duration)
                                if (it.isMarked) {
                                    drawMarker(barLeft, barRight, canvas)
                                }
                            }



                        // For left side (Mirror of right side)
                        val leftIndex = currentIndex - i
                        // Left-side samples exist only down to index 0; slots beyond that stay
                        // empty.
                        if (leftIndex >= 0) {
                            val leftBarCenterX = centerX - (drawableWidth * i) - scrollOffset
                            val leftBarLeft = leftBarCenterX
                            val leftBarRight = leftBarLeft + barWidth
                            val leftBar = amplitudes[leftIndex]

                            val leftScaleFactor = getScaleFactor(i)

                            leftBar.let {
                                val waveColor = it.isActiveSegment
                                val barHeight = (it.amplitude * leftScaleFactor / 2f) * verticalScale
                                var barTop = centerY - barHeight
                                var barBottom = centerY + barHeight
                                val paintToUse = if(waveColor) paints.highlightedBarPaint else paints.barPaint


                                if (centerY - barTop < this.minHeight) {
                                    barTop = centerY - this.minHeight
                                }
                                if (barBottom - centerY < this.minHeight) {
                                    barBottom = centerY + this.minHeight
                                }

                                // Draw mirrored rounded bar
                                val cornerRadius = barCornerRadius
                                canvas.drawRoundRect(
                                    leftBarLeft, barTop, leftBarRight, barBottom,
                                    cornerRadius, cornerRadius, paintToUse
                                )
                                drawTime(canvas, leftBarLeft, it.duration)
                                if (it.isMarked) {
                                    drawMarker(leftBarLeft, leftBarRight, canvas)
                                }
                            }


                        }
                    }
                }
            }
//            ---------------CASE OF THE RECORDING HOVERING-------------------


            "hovering"->{


                // Hovering uses the same cursor-centred layout as over-recording but skips
                // getScaleFactor, so bars next to the cursor are drawn at full height.
                if (numberOfBars >= 0) {
                    // An exception anywhere in this loop is printed and ends drawing of the
                    // remaining bars. The cursor indicator below is still drawn.
                    try {
                        for (i in 0..numberOfBars) {
                            val bar = if(currentIndex+i <= amplitudes.lastIndex) amplitudes[currentIndex+i] else null
                            val barCenterX = centerX + (drawableWidth * i) - scrollOffset
                            val barLeft = barCenterX
                            val barRight = barLeft + barWidth


                            bar?.let {
                                val waveColor = it.isActiveSegment

                                val barHeight = (it.amplitude / 2f) * verticalScale
                                var barTop = centerY - barHeight
                                var barBottom = centerY + barHeight

                                val paintToUse = when(waveColor){
                                    true -> paints.highlightedBarPaint
                                    false -> paints.barPaint
                                }
                                if (centerY - barTop < this.minHeight) {
                                    barTop = centerY - this.minHeight
                                }
                                if (barBottom - centerY < this.minHeight) {
                                    barBottom = centerY + this.minHeight
                                }

                                // Draw rounded bar
                                val cornerRadius = barCornerRadius
                                canvas.drawRoundRect(
                                    barLeft, barTop, barRight, barBottom,
                                    cornerRadius, cornerRadius, paintToUse
                                )
                                // If drawTime fails for a right-side bar, the exception is printed
                                // and that bar's marker is still drawn.
                                try {
                                    // Safely call drawTime and handle exceptions
                                    drawTime(canvas, barLeft, it.duration)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                if (it.isMarked) {
                                    drawMarker(barLeft, barRight, canvas)
                                }


                            }


                            // For left side (Mirror of right side)
                            val leftIndex = currentIndex - i
                            // Unlike the over-recording branch, the left index is also checked
                            // against lastIndex here.
                            if (leftIndex in 0..amplitudes.lastIndex) {
                                val leftBarCenterX = centerX - (drawableWidth * i) - scrollOffset
                                val leftBarLeft = leftBarCenterX
                                val leftBarRight = leftBarLeft + barWidth
                                val leftBar = amplitudes[leftIndex]



                                leftBar.let {
                                    val waveColor = it.isActiveSegment
                                    val barHeight = (it.amplitude / 2f) * verticalScale
                                    var barTop = centerY - barHeight
                                    var barBottom = centerY + barHeight

                                    val paintToUse = when(waveColor){
                                        true -> paints.highlightedBarPaint
                                        false -> paints.barPaint
                                    }
                                    if (centerY - barTop < this.minHeight) {
                                        barTop = centerY - this.minHeight
                                    }
                                    if (barBottom - centerY < this.minHeight) {
                                        barBottom = centerY + this.minHeight
                                    }

                                    // Draw mirrored rounded bar
                                    val cornerRadius = barCornerRadius
                                    canvas.drawRoundRect(
                                        leftBarLeft, barTop, leftBarRight, barBottom,
                                        cornerRadius, cornerRadius, paintToUse
                                    )

                                    drawTime(canvas, leftBarLeft, it.duration)
                                    if (it.isMarked) {
                                        drawMarker(leftBarLeft, leftBarRight, canvas)
                                    }


                                }


                            }
                        }
                    }catch (e :Exception){
                        e.printStackTrace()

                    }

                }
            }
        }

        val dotRadius = 0f
        // The indicator is drawn last, so it sits over every bar. It is one bar wide and spans
        // waveRect's full height. It is drawn in every state, including states that match no
        // branch above.
        val barLeft = centerX
        val barRight = barLeft + barWidth
        val top = waveRect.top
        val bottom = waveRect.bottom
        canvas.drawRoundRect(barLeft, top, barRight, bottom, dotRadius, dotRadius, paints.indicatorPaint)

    }

    /**
     * Splits the real view height into stacked strips of 7.5%, 75%, 7.5% and 10%. Example: a 600
     * px height gives marker 0–45, wave 45–495, time 495–540 and label 540–600. barWidth and the
     * gap are not recomputed here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bounds = WaveRect(0f, 0f, w.toFloat(), h.toFloat())


        val markerRectHeight = bounds.height() * 0.075f
        markerRect = WaveRect(0f, 0f, w.toFloat(), markerRectHeight) // Adjusted top

        val waveRectHeight = bounds.height() * 0.75f
        waveRect = WaveRect(
            bounds.left,
            markerRectHeight, // Adjusted top
            bounds.right,
            markerRectHeight + waveRectHeight // Adjusted bottom
        )

        val timeRectHeight = bounds.height() * 0.075f
        timeRect = WaveRect(
            bounds.left,
            waveRect.bottom,
            bounds.right,
            waveRect.bottom + timeRectHeight
        )

        val labelRectHeight = bounds.height() * 0.1f
        labelRect = WaveRect(
            bounds.left,
            timeRect.bottom,
            waveRect.right,
            timeRect.bottom + labelRectHeight
        )
        // Applies the same rule as init, so bars keep their 80% share of the resized waveRect. The
        // 450 px wave strip above gives about 0.011 px per unit.
        val rectHeight: Float = waveRect.bottom - (waveRect.height() * 0.1f)
        verticalScale =
            (rectHeight - ((waveRect.height() * 0.1f) + waveRect.top)) / 32767




    }
     /**
      * The view takes the touch only in the hovering state with touchEnabled set, returning true
      * so it keeps receiving the gesture's later events. Otherwise it returns false and the touch
      * goes elsewhere.
      */
     override fun onTouchEvent(event: MotionEvent?): Boolean {

        when (event) {
            null -> {

            }
            else -> {
                when(AudioRecorderService.recordingState){
                    "hovering"->{
                        if(touchEnabled) {

                            gestureDetector.onTouchEvent(event)
                            return true
                        }
                    }
                    else->{
                    }
                }
            }
        }

        return false

    }

    /**
     * Out-of-range indexes are ignored, leaving the cursor and the drawing unchanged.
     */
    fun setCurrentIndex(index: Int) {
        if(index<0) return
        if(index> amplitudes.lastIndex) return
        currentIndex = index
        invalidate()
    }

    fun getCurrentDurationForPlayer():Long{
        return if (currentIndex in 0..amplitudes.lastIndex) amplitudes[currentIndex].duration else 0
    }


    // The recorder screen names some of these members differently; each name below reads the
    // member above it.

    /** The samples drawn, as the recorder screen names them. */
    val waves: ArrayList<AmplitudeSample> get() = amplitudes

    /** The samples as bars, as the recorder's mark button names them. */
    val bars: ArrayList<AmplitudeSample> get() = amplitudes

    /** The bar under the centre line. */
    var cursorIndex: Int
        get() = currentIndex
        set(value) {
            // Unlike setCurrentIndex, this setter does no range check and requests no redraw.
            currentIndex = value
        }

    /** Space between two bars. */
    val barGap: Float get() = extraGapBetweenBars

    /**
     * Returns the same gap as barGap. Neither includes barWidth, so one slot is barWidth plus this
     * value.
     */
    val barSpacing: Float get() = extraGapBetweenBars

    /** A paused recording may be scrolled by touch; a running one may not. */
    var isPaused: Boolean
        get() = touchEnabled
        set(value) {
            // Setting false stops hovering-state drag scrolling at once, since onTouchEvent checks
            // this flag on every event.
            touchEnabled = value
        }

    /**
     * Appends one bar 100 ms after the last sample and puts the cursor on it, as the live
     * recording does.
     */
    fun addAmplitude(amplitude: Int) = synchronized(this) {
        // Example: three calls on an empty view give durations of 0, 100 and 200 ms. onDraw shows
        // nothing until the second call, since it needs two samples.
        val duration = if (amplitudes.isEmpty()) 0L else amplitudes[amplitudes.lastIndex].duration + 100
        amplitudes.add(AmplitudeSample(duration, amplitude.toFloat()))
        currentIndex = amplitudes.lastIndex
        invalidate()
    }

    /** Drops the samples past [max] ms, the length the service reports after a merge. */
    fun setMaxDuration(max: Long) {
        // Checking that the first sample is within max means trimToDuration stops once only that
        // sample is left, so the list never runs empty. An empty list, or a first sample past max,
        // leaves everything unchanged.
        if (amplitudes.isNotEmpty() && amplitudes[0].duration <= max) trimToDuration(max)
    }

}
