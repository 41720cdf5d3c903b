/*
 * Each frame's Float value, which requires a float-valued animator, becomes the waveform's scroll
 * offset, and invalidating then redraws the view at that offset.
 */
package U2

import android.animation.ValueAnimator
import com.example.voicerecorder.customviews.dynamicWave.DynamicWaveForm

/**
 * Slides the live waveform by the animated distance while it moves to a new bar, redrawing it on
 * every frame.
 */
class WaveAnimatorListener(private val waveForm: DynamicWaveForm) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        waveForm.scrollOffset = animation.animatedValue as Float
        waveForm.invalidate()
    }
}
