/*
 * Returns the service to active recording by clearing isStopping and setting idleState to
 * RECORDING and recordingState to simple_recording. It then broadcasts when_resumed and refreshes
 * the notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingFallback(private val service: AudioRecorderService) {
    fun execute() {
        service.isStopping = false
        AudioRecorderService.idleState = "RECORDING"
        AudioRecorderService.recordingState = "simple_recording"
        val intent = Intent("MY_SERVICE_FILTER").apply {
            putExtra("update_ui", "when_resumed")
        }
        service.sendBroadcast(intent)

        AudioRecorderService.refreshNotificationPermitted(service, service.applicationContext)
    }
}
