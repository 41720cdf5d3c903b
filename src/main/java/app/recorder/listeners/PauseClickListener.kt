/*
 * Handles the pause button. After debouncing, it syncs the view model state. With all permissions
 * granted and the recorder service running, it asks the service to pause; without them it offers
 * the changes dialog instead. The press is logged to analytics on every click that passes the
 * debounce.
 */
package app.recorder.listeners

import analytics.Bundles
import android.os.Handler
import android.os.Looper
import android.view.View
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import app.utils.ClickGuard
import handlers.HandlerUtils
import permissions.ChangesDialog
import utils.Utils

class PauseClickListener (private val lastClickTime: Long, val activity: RecorderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Ignores clicks within 1000 ms of the lastClickTime captured at construction, and clicks
        // while the shared ClickGuard lock is held.
        if (System.currentTimeMillis() - lastClickTime < 1000L || ClickGuard.locked) return
        ClickGuard.locked = true
        HandlerUtils.postClickReset(Handler(Looper.getMainLooper()), 500L)

                activity.viewModel.syncState()

                if (Utils.hasAllPermissions(activity) ) {
                    if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {

                        // The loading sheet is shown only when pausing an over-recording.
                        if(AudioRecorderService.recordingState == "over_recording"){
                            activity.loadingSheet.show()
                        }
                        activity.sendServiceCommand("pause_only")

                    }
                } else {
                    if (activity.getMissingPermissions().isNotEmpty()) {
                        val changesDialog = ChangesDialog(activity, activity.layoutInflater, activity.permissionListener)
                        changesDialog.show()
                    }
                }

            //events
            val bundle = Bundles.eventBundle("Pause" , "Recording Screen Pause Button Press")
            activity.analytics?.logEvent("Pause", bundle)

    }
}
