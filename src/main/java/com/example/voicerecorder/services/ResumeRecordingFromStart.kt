/*
 * Sets only idleState to RECORDING and leaves recordingState unchanged. It then broadcasts
 * when_resumed and refreshes the notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeRecordingFromStart(private val service: AudioRecorderService) {
    fun execute() {
        AudioRecorderService.idleState = "RECORDING"
        val intent = Intent("MY_SERVICE_FILTER").apply {
            putExtra("update_ui", "when_resumed")
        }
        service.sendBroadcast(intent)
        AudioRecorderService.refreshNotificationPermitted(service, service.applicationContext)
        // isStopping is cleared only after the broadcast and refresh, so it keeps its prior value
        // while they run.
        service.isStopping = false
    }
}
