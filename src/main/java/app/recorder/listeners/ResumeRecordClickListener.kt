/*
 * Handles the resume-record button. After debouncing and checking permissions and the microphone,
 * it uses the view model state and the service's idle state to choose between over-recording from
 * the waveform cursor and a plain resume sent as pr_notification. Over-recording starts the
 * service with an over_record command that carries the cursor time. A plain resume first moves the
 * cursor to the last bar or disables touch. Missing permissions open the changes dialog, and a
 * missing microphone shows an info dialog.
 */
package app.recorder.listeners

import analytics.Bundles
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import app.recorder.viewmodel.RecorderViewModel
import app.utils.ClickGuard
import permissions.ChangesDialog
import app.recording.ClickGateResetTask
import utils.Utils

class ResumeRecordClickListener (private val lastClickTime: Long, val activity: RecorderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (System.currentTimeMillis() - lastClickTime < 1000L || ClickGuard.locked) return
        ClickGuard.locked = true
        // The lock is taken, then a ClickGateResetTask is posted to the main looper with a 1000 ms
        // delay.
        Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 1000L)

                if (Utils.hasAllPermissions(activity)) {
                    if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                        if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {

                            // The state is read before syncState, so the branch below acts on the
                            // state as it was at the moment of the click.
                            val currentState = activity.viewModel.currentState()
                            activity.viewModel.syncState()

                            // While playing, the cursor jumps to the last bar and recording
                            // resumes; the early return also skips the analytics event at the end.
                            if (currentState == RecorderViewModel.PLAYING) {

                                activity.binding.waveform.currentIndex =  activity.binding.waveform.amplitudes.lastIndex
                                activity.binding.waveform.invalidate()
                                activity.sendServiceCommand("pr_notification")
                                return

                            } else {

                                var overRecordingStarted = false

                                if (AudioRecorderService.idleState == "PAUSED" || AudioRecorderService.idleState == "CONTINUE_RECORDING" ) {

                                    // Over-recording needs the cursor at least two bars before the
                                    // last one. With 100 amplitudes, index 97 over-records, while
                                    // 98 or 99 snap to 99 and resume normally.
                                    if (activity.binding.waveform.currentIndex <= activity.binding.waveform.amplitudes.size - 3) {

                                        activity.binding.waveform.touchEnabled = false

                                        val startTime = activity.binding.waveform.getCurrentDuration()

                                        //negative durations are sent as 0
                                        val startTimeSend = if(startTime >= 0L) startTime else 0L

                                        val recorderIntent = Intent(activity, AudioRecorderService::class.java).apply {

                                            putExtra("COMMAND_HEADER", "over_record")

                                            putExtra("start_dur_for_or", startTimeSend)

                                        }

                                        ContextCompat.startForegroundService(activity.applicationContext, recorderIntent)
                                        overRecordingStarted = true

                                    } else {

                                        activity.binding.waveform.currentIndex =  activity.binding.waveform.amplitudes.lastIndex
                                    }

                                }

                                // This is reached for every non-playing state where over-recording
                                // did not start, including idle states other than PAUSED or
                                // CONTINUE_RECORDING.
                                if (!overRecordingStarted) {
                                    activity.binding.waveform.touchEnabled = false
                                    activity.sendServiceCommand("pr_notification")
                                }

                            }


                        }

                    } else {
                        Utils.showInfoDialog(activity, "MIC NOT PRESENT","NO MIC ATTACHED TO DEVICE!")
                    }
                } else {
                    // The dialog appears only when at least one permission is reported missing.
                    if (activity.getMissingPermissions().isNotEmpty()) {
                        val changesDialog = ChangesDialog(activity, activity.layoutInflater, activity.permissionListener)
                        changesDialog.show()
                    }
                }

            //events
            val bundle = Bundles.eventBundle("ResumeRecord" , "Recording Screen Resume Recording Button Press")
            activity.analytics?.logEvent("ResumeRecord", bundle)

    }
}
