/*
 * Writes the RECORDING and simple_recording states and clears isStopping before sending a
 * when_resumed update on MY_SERVICE_FILTER. Because of this order, receivers read the new values,
 * and the notification is refreshed afterwards.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingUpdate(private val service: AudioRecorderService) {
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
