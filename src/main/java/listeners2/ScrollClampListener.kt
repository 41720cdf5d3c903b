package listeners2

import android.view.ViewTreeObserver
import com.example.voicerecorder.screens.player.PlayerActivity

class ScrollClampListener(private val activity: PlayerActivity) : ViewTreeObserver.OnScrollChangedListener {

    override fun  onScrollChanged() {
        val a = activity

        // Outside a drag, keeps scrollX between 0 and the child width minus the view width. With
        // 1200 and 400, the maximum is 800.
        if (!a.isDragging) {
            if (a.binding.scrollView.getScrollX() < 0) a.binding.scrollView.scrollTo(0, 0) else {
                val maxScrollX: Int = a.binding.scrollView.getChildAt(0).width - a.binding.scrollView.width
                if (a.binding.scrollView.getScrollX() > maxScrollX) {
                    a.binding.scrollView.scrollTo(maxScrollX, 0)
                }
            }
        }
    }
}
