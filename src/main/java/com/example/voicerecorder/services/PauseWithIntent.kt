/*
 * Marks the service PAUSED and broadcasts the caller's intent as given, adding no update_ui extra,
 * then shows the paused notification; recordingState is left unchanged.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PauseWithIntent(
    private val service: AudioRecorderService,
    private val intent: Intent
) {
    fun execute() {
        service.isStopping = false
        AudioRecorderService.idleState = "PAUSED"
        service.sendBroadcast(intent)
        service.showPausedNotification(service.applicationContext)
    }
}
