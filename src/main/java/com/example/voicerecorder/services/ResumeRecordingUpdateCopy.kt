/*
 * Performs the same resume sequence step for step: clears isStopping, sets RECORDING and
 * simple_recording, broadcasts when_resumed, then refreshes the notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingUpdateCopy(private val service: AudioRecorderService) {
    fun execute() {
        service.isStopping = false
        AudioRecorderService.idleState = "RECORDING"
        AudioRecorderService.recordingState = "simple_recording"

        val intent = Intent("MY_SERVICE_FILTER").apply {
            putExtra("update_ui", "when_resumed")
        }
        service.sendBroadcast(intent)

        // শুধু refresh
        AudioRecorderService.refreshNotificationPermitted(service, service.applicationContext)
    }
}
