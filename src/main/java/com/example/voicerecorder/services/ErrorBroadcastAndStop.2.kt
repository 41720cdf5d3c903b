package com.example.voicerecorder.services

import android.content.Intent

fun errorBroadcastAndStop(service: AudioRecorderService, intent: Intent) {
    // Writes the error flag into the caller's own intent object before sending it.
    intent.putExtra("update_ui", "when_error")
    service.sendBroadcast(intent)
    AudioRecorderService.idleState = "IDLE"
    service.stopSelf()
}
