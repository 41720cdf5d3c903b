/*
 * Runs as a posted callback that reacts to a waveform position. A sentinel value restores touch
 * and the play icon. Any other position advances the waveform cursor with a short scroll
 * animation, but only while the service state is hovering.
 */
package app.recorder.listeners

import android.animation.ValueAnimator
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService

class WaveformScrollRunnable(private val position: Int, private val activity : RecorderActivity) : Runnable {
    override fun run() {
        when (position) {
            -101213 -> {
                activity.binding.waveform.touchEnabled = true
                activity.binding.controlIcon.setImageResource(R.drawable.play_enh)
            }
            else -> {
                if (AudioRecorderService.recordingState == "hovering") {
                    // Integer division maps position 1250 to bar 12; positions below -99 give
                    // negative bars, which the check below rejects.
                    val barIndex = position / 100
                    val waveform = activity.binding.waveform
                    //only move forward, animating a one-bar step
                    if (barIndex >= 0 && barIndex < waveform.amplitudes.lastIndex && barIndex - waveform.currentIndex > 0) {
                        // The offset animates across one bar plus its gap over 100 ms, redrawing
                        // the waveform on each frame.
                        val animator = ValueAnimator.ofFloat(0.0f, waveform.barWidth + waveform.barGap)
                        animator.duration = 100L
                        animator.addUpdateListener { animation ->
                            waveform.scrollOffset = animation.animatedValue as Float
                            waveform.invalidate()
                        }
                        animator.start()
                        // The index is set right after the animation starts, so currentIndex moves
                        // before the 100 ms scroll ends.
                        waveform.currentIndex = barIndex
                    }
                }
            }
        }
    }
}
