/*
 * Sets shared state to IDLE, broadcasts a MY_SERVICE_FILTER intent whose update_ui extra is
 * "when_error", resets isStopping, then stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

fun stopOnErrorAgain(service: AudioRecorderService) {
    AudioRecorderService.idleState = "IDLE"
    val exceptionIntent = Intent("MY_SERVICE_FILTER")
    exceptionIntent.putExtra("update_ui", "when_error")
    service.sendBroadcast(exceptionIntent)
    service.isStopping = false
    service.stopSelf()
}
