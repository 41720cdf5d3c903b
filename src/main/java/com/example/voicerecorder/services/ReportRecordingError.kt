/*
 * Reports a recording failure and stops the service. The broadcast carries update_ui "when_error"
 * plus the exception's toString text under the "when_error" key. Shared state is reset before
 * stopSelf.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ReportRecordingError(
    private val e: java.lang.Exception,
    private val service: AudioRecorderService
) {
    fun run() {

        val intentBroadcastAgain =
            Intent("MY_SERVICE_FILTER")
        intentBroadcastAgain.putExtra(
            "update_ui",
            "when_error"
        )
        intentBroadcastAgain.putExtra(
            "when_error",
            e.toString()
        )
        service.sendBroadcast(intentBroadcastAgain)
        AudioRecorderService.idleState = "IDLE"
        service.isStopping = false
        e.printStackTrace()
        service.stopSelf()
    }
}
