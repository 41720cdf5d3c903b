/*
 * Pauses without touching recordingState, so the mode set earlier stays. It clears isStopping,
 * sets idleState to PAUSED, broadcasts "when_paused", then shows the paused notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PauseRecording(
    private val service: AudioRecorderService
) {
    fun run() {

        service.isStopping = false
        AudioRecorderService.idleState = "PAUSED"
        // Gửi broadcast để activity update UI button
        val intentUpdateUI =
            Intent("MY_SERVICE_FILTER")
        intentUpdateUI.putExtra(
            "update_ui",
            "when_paused"
        )
        service.sendBroadcast(intentUpdateUI)
        val appContext =
            service.applicationContext
        service.showPausedNotification(appContext)
    }
}
