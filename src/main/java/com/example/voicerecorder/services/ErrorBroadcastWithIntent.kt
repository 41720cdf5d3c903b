/*
 * Tags the given intent as a when_error UI update and broadcasts it, then clears isStopping, marks
 * the shared idleState IDLE and stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ErrorBroadcastWithIntent(
    private val intent: Intent, 
    private val service: AudioRecorderService
) {
    fun execute() {
        intent.putExtra("update_ui", "when_error")
        service.sendBroadcast(intent)
        service.isStopping = false
        AudioRecorderService.idleState = "IDLE"
        service.stopSelf()
    }
}
