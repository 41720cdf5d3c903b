/*
 * Marks shared state IDLE before broadcasting an update_ui "when_error" intent on
 * MY_SERVICE_FILTER, then clears isStopping and stops the service.
 */
package com.example.voicerecorder.services

import android.content.Intent

fun stopOnError(service: AudioRecorderService) {
    AudioRecorderService.idleState = "IDLE"
    val exceptionIntent = Intent("MY_SERVICE_FILTER")
    exceptionIntent.putExtra("update_ui", "when_error")
    service.sendBroadcast(exceptionIntent)
    service.isStopping = false
    service.stopSelf()
}
