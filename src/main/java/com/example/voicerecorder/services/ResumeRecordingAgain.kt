/*
 * Resumes simple recording. It clears isStopping and sets idleState to RECORDING and
 * recordingState to simple_recording before the "when_resumed" broadcast. The notification is then
 * handled by refreshNotificationPermitted with the application context.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingAgain(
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
