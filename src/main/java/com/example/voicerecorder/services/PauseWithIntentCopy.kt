/*
 * Runs the same steps as the other intent-based pause: clears isStopping, sets idleState to
 * PAUSED, sends the intent unmodified and shows the paused notification.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PauseWithIntentCopy(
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
