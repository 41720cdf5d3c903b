/*
 * Broadcasts the intent, marks shared state IDLE, then stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

fun broadcastAndStopIdle(service: AudioRecorderService, intent: Intent) {
    service.sendBroadcast(intent)
    AudioRecorderService.idleState = "IDLE"
    service.stopSelf()
}
