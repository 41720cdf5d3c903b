/*
 * Puts the service into its paused state by clearing isStopping and setting idleState to PAUSED
 * and recordingState to hovering. It then broadcasts a when_paused update on MY_SERVICE_FILTER and
 * finally shows the paused notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PauseRecordingUpdate(private val service: AudioRecorderService) {
    fun execute() {
        service.isStopping = false
        // Both shared states are written before the broadcast, so receivers that read them see
        // PAUSED and hovering.
        AudioRecorderService.idleState = "PAUSED"
        AudioRecorderService.recordingState = "hovering"

        val intent = Intent("MY_SERVICE_FILTER").apply {
            putExtra("update_ui", "when_paused")
        }
        service.sendBroadcast(intent)

        // সব শেষে Paused নোটিফিকেশন দেখাও
        service.showPausedNotification(service.applicationContext)
    }
}
