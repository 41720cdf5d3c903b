/*
 * Keeps the player's horizontal scroll within its content after each scroll change, except while a
 * drag is in progress.
 */
package listeners2

import android.view.ViewTreeObserver
import com.example.voicerecorder.screens.player.PlayerActivity

class ScrollClampListener(private val activity: PlayerActivity) : ViewTreeObserver.OnScrollChangedListener {

    override fun  onScrollChanged() {
        if (!activity.isDragging) {
            if (activity.binding.scrollView.getScrollX() < 0) activity.binding.scrollView.scrollTo(0, 0) else {
                // A 1200 px wave form in a 400 px view gives a maxScrollX of 800, so any larger
                // scrollX is pulled back to 800.
                val maxScrollX: Int = activity.binding.scrollView.getChildAt(0).width - activity.binding.scrollView.width
                if (activity.binding.scrollView.getScrollX() > maxScrollX) {
                    activity.binding.scrollView.scrollTo(maxScrollX, 0)
                }
            }
        }
    }
}
