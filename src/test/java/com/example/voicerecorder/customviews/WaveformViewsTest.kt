/*
 * Checks the trimming editor waveform (WaveFormView) and the playback waveform (PlayerWaveForm) by
 * building them directly, without an activity. Editor tests fill a view's amplitudes, lay it out
 * so that it builds its bars and handles, and drive it with synthetic touch events. A
 * RecordingListener keeps every callback as a string, so a test can look for a given call. Player
 * tests set the bars and position by hand and draw into a Canvas subclass that records what it is
 * asked to draw.
 */
package com.example.voicerecorder.customviews

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import com.example.voicerecorder.customviews.wavegraph.PlayerWaveForm
import entities.AmplitudeSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import paints.WaveformPaints
import waveform.WaveBar
import waveform.WaveFormListener

/**
 * The rules of the editor and player waveforms that trimming, undo, zoom and flags rest on.
 */
// A plain Application: the views need nothing from the app's own start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WaveformViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Records every listener call as "name" or "name:value". */
    private class RecordingListener : WaveFormListener {
        // Calls are kept in the order they arrive; a test clears the list after setup when only
        // later calls matter.
        val calls = ArrayList<String>()
        override fun onStartChanged(startTime: Long) { calls += "start:$startTime" }
        override fun onEndChanged(endTime: Long) { calls += "end:$endTime" }
        override fun onRangeChanged(startTime: Long, endTime: Long) { calls += "range:$startTime-$endTime" }
        override fun onSeek(position: Long) { calls += "seek:$position" }
        override fun onZoomOutDisabled() { calls += "zoomOutDisabled" }
        override fun onZoomInDisabled() { calls += "zoomInDisabled" }
        override fun onRedoEnabled() { calls += "redoEnabled" }
        override fun onRedoDisabled() { calls += "redoDisabled" }
        override fun onUndoEnabled() { calls += "undoEnabled" }
        override fun onUndoDisabled() { calls += "undoDisabled" }
        override fun onPlaybackStopped() { calls += "stopped" }
    }

    /** An editor waveform of [sampleCount] samples, 100 ms apart, laid out 1000 px wide. */
    private fun editorWaveForm(sampleCount: Int, listener: WaveFormListener): WaveFormView {
        val view = WaveFormView(context, null)
        // The params are set before layout so the view measures as 1000 by 400 px.
        view.layoutParams = ViewGroup.LayoutParams(1000, 400)
        view.listener = listener
        // Samples are added before layout, because layout alone already reports zoom and range
        // calls. Sample i is at i*100 ms, so 200 samples end at 19900 ms.
        repeat(sampleCount) { view.amplitudes.add(AmplitudeSample(it * 100L, 8000f)) }
        view.layout(0, 0, 1000, 400)
        return view
    }

    private fun touch(view: WaveFormView, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // A single-pointer event with meta state 0; obtain and recycle are paired so the event
        // goes back to the pool.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.onTouchEvent(event)
        event.recycle()
    }

    /** Grabs the left handle and drags it [distance] px to the right. */
    private fun dragLeftHandle(view: WaveFormView, distance: Float) {
        // The DOWN starts at the handle's own position, so it lands on the handle before the MOVE.
        val x = view.leftHandle.x
        val y = view.leftHandle.y
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_MOVE, x + distance, y)
        touch(view, MotionEvent.ACTION_UP, x + distance, y)
    }

    @Test
    fun draggingTheLeftHandleMovesTheStartAndTellsTheListener() {
        val listener = RecordingListener()
        val view = editorWaveForm(200, listener)
        // leftHandle.index points into bars, so the start time is read as that bar's time.
        val startBefore = view.bars[view.leftHandle.index].time
        // Layout has already reported calls; clearing leaves only the ones the drag causes.
        listener.calls.clear()

        dragLeftHandle(view, 200f)

        val startAfter = view.bars[view.leftHandle.index].time
        // A 200 px drag to the right must land on a later bar.
        assertTrue(startAfter > startBefore)
        // The bar under the finger becomes the start of the range.
        assertTrue(view.bars[view.leftHandle.index].rect.contains(view.leftHandle.x, view.bars[0].rect.centerY()))
        // The listener gets the new start exactly as the bar holds it, and the change makes undo
        // available.
        assertTrue("start:$startAfter" in listener.calls)
        assertTrue("undoEnabled" in listener.calls)
    }

    @Test
    fun fewerSamplesThanBarsDisableBothZoomButtons() {
        val listener = RecordingListener()
        editorWaveForm(20, listener)

        // 20 samples leave neither zoom direction any room, and layout alone reports both as
        // disabled.
        assertTrue("zoomInDisabled" in listener.calls)
        assertTrue("zoomOutDisabled" in listener.calls)
    }

    @Test
    fun aFlagSetAtTheScrolledPositionIsDrawnOnItsBar() {
        val player = PlayerWaveForm(context, Robolectric.buildAttributeSet().build())
        // One step is a bar's width plus the gap after it.
        val step = player.barWidth + player.barStep
        // Laid out as the player screen does: bar i starts half a screen plus i steps in.
        player.bars = ArrayList((0 until 50).map { i ->
            val left = player.screenWidth / 2 + i * step
            WaveBar(RectF(left, 20f, left + player.barWidth, 80f), i * 100L, false)
        })
        // With scale set to one step, a point of n steps maps to bar n: 30 steps give index 30.
        player.scale = step

        val index = player.pointToIndex((30 * step).toInt())
        assertEquals(30, index)
        // 80 steps is past the last of the 50 bars, which yields -1.
        assertEquals(-1, player.pointToIndex((80 * step).toInt()))

        player.bars[index].isMarked = true
        val lines = ArrayList<Float>()
        // The anonymous Canvas records the x of each drawLine call instead of drawing.
        player.draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                lines += startX
            }
        })
        // Exactly one line is drawn, at the marked bar's left edge, so unmarked bars draw none.
        assertEquals(listOf(player.bars[index].rect.left), lines)
    }

    @Test
    fun aOneSampleRecordingLaysOutWithItsOnlyBarSelected() {
        val listener = RecordingListener()
        editorWaveForm(1, listener)

        // With one sample, both start and end fall on its only bar at time 0.
        assertTrue("start:0" in listener.calls)
        assertTrue("end:0" in listener.calls)
    }

    @Test
    fun barsBeforeThePlayheadAreDrawnPlayedAndTheRestUnplayed() {
        val player = PlayerWaveForm(context, Robolectric.buildAttributeSet().build())
        // Bars are 10 px apart starting at x 0, and bar i is at time i*100 ms.
        player.bars = ArrayList((0 until 50).map { WaveBar(RectF(it * 10f, 20f, it * 10f + 4f, 80f), it * 100L, false) })
        // With position 20, bar 10 (left edge 100) must be drawn as played and bar 30 (left edge
        // 300) as unplayed.
        player.position = 20
        val colours = HashMap<Float, Int>()
        player.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
                // Only the last colour drawn for each left edge is kept.
                colours[rect.left] = paint.color
            }
        })
        // A fresh WaveformPaints from the same context gives the colours that are expected.
        val paints = WaveformPaints(context)
        assertEquals(paints.playedPaint.color, colours[100f])
        assertEquals(paints.unplayedPaint.color, colours[300f])
    }
}
