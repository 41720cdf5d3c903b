package listeners2

import android.animation.ObjectAnimator
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * Animates the scroll view's scrollX to X over 90 ms.
 */
class ScrollRunnable(private val activity: PlayerActivity, private val X: Int) : Runnable {
    override fun  run() {
        val a = activity
        ObjectAnimator.ofInt(a.binding.scrollView, "scrollX", X)
            .setDuration(90).start()
    }
}
