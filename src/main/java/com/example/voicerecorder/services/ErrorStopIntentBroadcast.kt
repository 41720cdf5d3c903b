/*
 * Resets isStopping and the shared idleState to IDLE before the intent goes out as a when_error
 * update, so any receiver reading idleState already sees IDLE; then the service stops.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ErrorStopIntentBroadcast(
    private val service: AudioRecorderService,
    private val intent: Intent
) {
    fun execute() {
        service.isStopping = false
        AudioRecorderService.idleState = "IDLE"
        intent.putExtra("update_ui", "when_error")
        service.sendBroadcast(intent)
        service.stopSelf()
    }
}
