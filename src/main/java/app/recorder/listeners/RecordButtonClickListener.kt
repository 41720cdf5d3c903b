/*
 * Handles the record button, which finishes a recording. Any playback is paused first. Then, once
 * the running service has recorded enough, the activity either saves straight away or pauses the
 * service and marks a continue as pending.
 */
package app.recorder.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import app.recorder.viewmodel.RecorderViewModel
import app.utils.ClickGuard
import handlers.HandlerUtils
import utils.Utils

class RecordButtonClickListener(private val lastClickTime: Long, private val activity: RecorderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (System.currentTimeMillis() - lastClickTime < 1000L || ClickGuard.locked) return
        ClickGuard.locked = true
        HandlerUtils.postClickReset(Handler(Looper.getMainLooper()), 500L)

                if (activity.viewModel.currentState() == RecorderViewModel.PLAYING) {
                    activity.viewModel.pausePlayback()
                    activity.binding.controlIcon.setImageResource(R.drawable.play_enh)
                }

                activity.binding.waveform.touchEnabled = true

                // If the service is not running, only the playback and touch changes above take
                // effect.
                if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {
                    // Below 2500 ms of recorded offset, nothing is sent and a failure snackbar is
                    // shown instead.
                    if (AudioRecorderService.recordingOffset >= 2500L) {

                        // A service that is already paused is saved directly; otherwise
                        // isContinuePending is set before pause_only is sent.
                        if(AudioRecorderService.idleState == "PAUSED"){

                            activity.saveRecording()

                        } else {

                            activity.isContinuePending = true
                            activity.sendServiceCommand("pause_only")
                        }

                    } else {
                        Utils.showLottieSnackbar(activity, activity.binding.root, activity.getString(R.string.record_failure_string), 0, 1500)
                    }
                }

    }
}
