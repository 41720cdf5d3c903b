/*
 * Lets the user scrub the player's wave form by touch. A press stores the x position, sets
 * isDragging, and pauses playback if playState is 1. Each move scrolls by the finger's travel and
 * shows the time of the bar at scrollX. Release or cancel seeks the media to that bar's time and
 * resumes playback if playState is 1.
 */
package listeners2

import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.analytics.formatTimeShort
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.player.PlayerActivity

class WaveFormTouchListener(private val activity: PlayerActivity) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Each ACTION_MOVE measures its delta from this anchor, so the anchor has to be
                // set before any move arrives.
                activity.lastTouchX = event.getX()

                // While isDragging is set, ScrollClampListener leaves the scroll unclamped.
                activity.isDragging = true

                val viewModel = activity.viewModel

                // pause playback while the wave form is dragged
                if (viewModel.playState == 1) {

                    viewModel.mediaPlayer?.pause()
                    viewModel.progressUpdater.stop()

                    activity.binding.playButton.setImageResource(R.drawable.ic_play_player)

                }
            }
            MotionEvent.ACTION_MOVE -> try {
                val deltaX = event.getX() - activity.lastTouchX
                // The content follows the finger, so the scroll moves opposite to deltaX: a finger
                // moving 30 px right scrolls 30 px left. toInt drops the fractional pixels.
                activity.binding.scrollView.scrollBy(-deltaX.toInt(), 0)
                // Resetting the anchor on each move keeps every delta incremental rather than
                // measured from the press.
                activity.lastTouchX = event.getX()
                val scrollX = activity.binding.scrollView.getScrollX()
                val position: Int = activity.binding.waveForm.pointToIndex(scrollX)
                // A negative index from pointToIndex leaves the time text unchanged.
                if (position > -1) {
                    activity.binding.waveForm.invalidate()
                    val waveForm = activity.binding.waveForm
                    val time: Long? =
                        if (position >= 0 && position <= waveForm.bars.lastIndex) waveForm.bars[position].time else null
                    if (time != null) {
                        activity.binding.timeText.text = formatTimeShort(time)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.d("PLAYER_ACTIVITY", "ACTION_UP")
                activity.isDragging = false
                val scrollX: Int = activity.binding.scrollView.getScrollX()
                val position: Int = activity.binding.waveForm.pointToIndex(scrollX)
                val waveForm = activity.binding.waveForm
                val time: Long? =
                    if (position >= 0 && position <= waveForm.bars.lastIndex) waveForm.bars[position].time else null
                // The scroll view keeps scrollX at 0 or more, so a point outside the bars lies past
                // the last one: the seek stops at the end.
                val target = time ?: waveForm.getMaxDuration()
                Log.d("PLAYER_ACTIVITY", "ACTION_UP")

                activity.viewModel.mediaPlayer?.seekTo(target.toInt())

                val viewModel = activity.viewModel
                if (viewModel.playState == 1) {
                    viewModel.mediaPlayer?.start()
                    viewModel.progressUpdater.start()
                    activity.binding.playButton.setImageResource(R.drawable.ic_pause_player_list)
                }
            }
        }
        // Returning true consumes the event, so the rest of the gesture keeps coming to this
        // listener.
        return true
    }
}
