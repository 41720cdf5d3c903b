/*
 * Resumes simple recording in the same order as ResumeRecording. State fields change first, then
 * "when_resumed" goes out on MY_SERVICE_FILTER. Last, refreshNotificationPermitted receives the
 * service and its application context.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingOnce(
    private val service: AudioRecorderService
) {
    fun run() {

        service.isStopping = false
        AudioRecorderService.idleState = "RECORDING"
        AudioRecorderService.recordingState = "simple_recording"
        val intentBroadcastAgain =
            Intent("MY_SERVICE_FILTER")
        intentBroadcastAgain.putExtra(
            "update_ui",
            "when_resumed"
        )
        service.sendBroadcast(intentBroadcastAgain)
        val applicationContext =
            service.applicationContext
        AudioRecorderService.refreshNotificationPermitted(service, applicationContext)

    }
}
