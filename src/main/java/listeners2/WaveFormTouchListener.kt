package listeners2

import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.analytics.formatTimeShort
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.player.PlayerActivity

class WaveFormTouchListener(private val activity: PlayerActivity) : View.OnTouchListener {

    /**
     * Dragging the wave form scrubs playback. Down pauses, move scrolls and updates the time, and
     * up seeks and resumes.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        val a = activity

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Each move scrolls by the change in X since this stored value.
                a.lastTouchX = event.getX()

                // While isDragging is set, ScrollClampListener leaves the scroll unclamped.
                a.isDragging = true

                val vm = a.viewModel

                // pause playback while the wave form is dragged
                if (vm.playState == 1) {

                    vm.mediaPlayer?.pause()
                    vm.progressUpdater.stop()

                    a.binding.playButton.setImageResource(R.drawable.ic_play_player)

                }
            }
            MotionEvent.ACTION_MOVE -> try {
                val dt = event.getX() - a.lastTouchX
                // Scrolls opposite to the finger so the wave form follows it. A 20 px move right
                // scrolls 20 px left.
                a.binding.scrollView.scrollBy(-dt.toInt(), 0)
                a.lastTouchX = event.getX()
                val playback_position = a.binding.scrollView.getScrollX()
                val position: Int = a.binding.waveForm.pointToIndex(playback_position)
                if (position > -1) {
                    a.binding.waveForm.invalidate()
                    val waveForm = a.binding.waveForm
                    val t: Long? =
                        if (position >= 0 && position <= waveForm.bars.lastIndex) waveForm.bars[position].time else null
                    if (t != null) {
                        a.binding.timeText.text = formatTimeShort(t)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.d("PLAYER_ACTIVITY", "ACTION_UP")
                a.isDragging = false
                val playback_position: Int = a.binding.scrollView.getScrollX()
                val position: Int = a.binding.waveForm.pointToIndex(playback_position)
                val waveForm = a.binding.waveForm
                val second: Long? =
                    if (position >= 0 && position <= waveForm.bars.lastIndex) waveForm.bars[position].time else null
                // The scroll view keeps scrollX at 0 or more, so a point outside the bars lies past
                // the last one: the seek stops at the end.
                val to = second ?: waveForm.getMaxDuration()
                Log.d("PLAYER_ACTIVITY", "ACTION_UP")

                a.viewModel.mediaPlayer?.seekTo(to.toInt())

                val vm = a.viewModel
                // The drag never changes playState, so playback resumes only if state was 1 before
                // the drag.
                if (vm.playState == 1) {
                    vm.mediaPlayer?.start()
                    vm.progressUpdater.start()
                    a.binding.playButton.setImageResource(R.drawable.ic_pause_player_list)
                }
            }
        }
        // Consumes every event so that the later move and up events reach this listener.
        return true
    }
}
