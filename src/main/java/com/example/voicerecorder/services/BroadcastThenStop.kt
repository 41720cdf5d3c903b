/*
 * Broadcasts the intent, marks shared state IDLE, clears isStopping, then stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

fun broadcastThenStop(service: AudioRecorderService, intent: Intent) {
    service.sendBroadcast(intent)
    AudioRecorderService.idleState = "IDLE"
    service.isStopping = false
    service.stopSelf()
}
