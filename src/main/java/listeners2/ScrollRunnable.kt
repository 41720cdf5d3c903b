package listeners2

import android.animation.ObjectAnimator
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * Animates the scroll view's scrollX to [targetScrollX] over 90 ms.
 */
class ScrollRunnable(private val activity: PlayerActivity, private val targetScrollX: Int) : Runnable {
    override fun  run() {
        ObjectAnimator.ofInt(activity.binding.scrollView, "scrollX", targetScrollX)
            .setDuration(90).start()
    }
}
