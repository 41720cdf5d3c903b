/*
 * Broadcasts the caller's intent as an error update, sets idleState to IDLE and stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ErrorBroadcastAndStop(
    private val intent: Intent,
    private val service: AudioRecorderService
) {
    fun run() {

        // putExtra changes the caller's intent in place.
        intent.putExtra("update_ui", "when_error")
        service.sendBroadcast(intent)
        AudioRecorderService.idleState = "IDLE"
        service.stopSelf()
    }
}

fun errorBroadcastAndStop(service: AudioRecorderService, intent: Intent) {
    ErrorBroadcastAndStop(intent, service).run()
}
