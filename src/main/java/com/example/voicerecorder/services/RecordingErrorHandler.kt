/*
 * Handles a failure during recording by tearing down the recorder, reporting the exception to the
 * UI and stopping the service in the IDLE state.
 */
package com.example.voicerecorder.services

import android.content.Intent

class RecordingErrorHandler(
    private val service: AudioRecorderService, 
    private val e: Exception
) {

    fun execute() {
        service.isStopping = false
        // Stop and release share one try, so if stopRecorder throws, releaseRecorder is skipped.
        // The error is only printed, so the report below is still sent.
        try {
            service.stopRecorder()
            service.releaseRecorder()
        } catch (endError: Exception) {
            endError.printStackTrace()
        }

        val intent = Intent("MY_SERVICE_FILTER")
        intent.putExtra("update_ui", "when_error")
        // Carries e.toString(), which is the exception class name followed by its message, if any.
        intent.putExtra("when_error", e.toString())
        service.sendBroadcast(intent)
        AudioRecorderService.idleState = "IDLE"
        service.stopSelf()
    }
}
