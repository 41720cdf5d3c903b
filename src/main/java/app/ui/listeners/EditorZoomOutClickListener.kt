/*
 * Zooms the editor's waveform out by halving its visible bar count, never going below the default
 * bar count. It then hands a state code to applyZoom on the IO dispatcher.
 */
package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import com.example.voicerecorder.screens.editor.EditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class EditorZoomOutClickListener(private val activity: EditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!ClickGuard.locked) {
            ClickGuard.locked = true
            Handler(Looper.getMainLooper()).postDelayedClick(500L)
            val waveForm = activity.binding.waveForm
            val currentSize = waveForm.amplitudes.size
            val defaultBarCount = waveForm.defaultBarCount
            // -1: nothing to zoom out, 0: zoomed out by half, 1: reset to the default bar count
            val invalidateState = when {
                // Example with a default of 100: a visible count of 400 halves to 200 and stays
                // zoomed (state 0), while 150 halves to 75, which is clamped back to 100 (state
                // 1). If there are no more samples than the default, nothing changes and the state
                // is -1.
                currentSize > defaultBarCount -> {
                    val newVisibleBarCount = waveForm.visibleBarCount / 2
                    waveForm.visibleBarCount = newVisibleBarCount
                    if (newVisibleBarCount > defaultBarCount) {
                        waveForm.setBarCount(newVisibleBarCount)
                        0
                    } else {
                        waveForm.visibleBarCount = defaultBarCount
                        waveForm.setBarCount(defaultBarCount)
                        1
                    }
                }
                else -> -1
            }
            activity.lifecycleScope.launch(Dispatchers.IO) {
                activity.applyZoom(invalidateState)
            }
        }
    }
}
