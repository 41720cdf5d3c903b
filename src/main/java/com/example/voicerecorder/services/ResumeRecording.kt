/*
 * Resumes simple recording. It sets isStopping, idleState and recordingState first, so receivers
 * reading the static fields see the new values. It then broadcasts "when_resumed" on
 * MY_SERVICE_FILTER and passes the notification update to refreshNotificationPermitted.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecording(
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
