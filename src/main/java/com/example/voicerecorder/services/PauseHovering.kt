/*
 * Pauses in hovering mode. Besides setting idleState to PAUSED, it sets recordingState to
 * "hovering". It shows the paused notification before broadcasting "when_paused", the reverse of
 * PauseRecording's order.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PauseHovering(
    private val service: AudioRecorderService
) {
    fun run() {

        service.isStopping = false
        AudioRecorderService.idleState = "PAUSED"
        AudioRecorderService.recordingState = "hovering"
        val appContext =
            service.applicationContext
        service.showPausedNotification(appContext)
        val intentUpdateUI =
            Intent("MY_SERVICE_FILTER")
        intentUpdateUI.putExtra(
            "update_ui",
            "when_paused"
        )
        service.sendBroadcast(intentUpdateUI)
    }
}
