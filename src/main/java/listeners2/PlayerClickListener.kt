/*
 * Handles two clicks chosen by type. Type 0 is guarded by ClickGuard: it seeks the player's media
 * back five seconds, clamped at zero, and logs an analytics event. Any other type passes
 * "negative" to a library call and dismisses the host dialog fragment.
 */
package listeners2

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard
import app.bundles.AnalyticsBundles
import app.recordings.ValidatorHelper
import com.example.voicerecorder.screens.player.PlayerActivity

class PlayerClickListener(
    private val host: Any,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> { // rewind by five seconds

                val activity = host as PlayerActivity
                // Taps are dropped while ClickGuard.locked is set. The lock is taken here,
                // and a delayed task is posted for 200 ms.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 200L)
                    val viewModel = activity.viewModel
                    viewModel.mediaPlayer?.let { player ->
                        val target = player.getCurrentPosition() - 5000
                        if (target > 0) viewModel.mediaPlayer?.seekTo(target)
                        else viewModel.mediaPlayer?.seekTo(0)
                    }
                    // The event is logged even when mediaPlayer is null and no seek took place.
                    val bundle = AnalyticsBundles.create("backwardRecording", "Player Screen " + "Prev" + " press")
                    activity.analytics?.logEvent("backwardRecording", bundle)
                }
            }
            else -> { // rate dialog: negative answer
                val rateDialogFrag = host as com.zipoapps.premiumhelper.ui.rate.e_2
                com.zipoapps.premiumhelper.e_2.a_2.a().h.n("negative")
                rateDialogFrag.dismissAllowingStateLoss()
            }
        }
    }
}
