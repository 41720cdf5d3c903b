/*
 * Sends the intent, sets the shared state to IDLE, resets isStopping, and stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

fun broadcastThenStopAgain(service: AudioRecorderService, intent: Intent) {
    service.sendBroadcast(intent)
    AudioRecorderService.idleState = "IDLE"
    service.isStopping = false
    service.stopSelf()
}
