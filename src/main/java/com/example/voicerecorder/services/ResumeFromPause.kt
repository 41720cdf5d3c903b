/*
 * Returns from a pause to simple recording. It resets recordingState and lastPosition and
 * broadcasts the caller's intent unchanged. It then calls setupNotificationActions and finally
 * sets idleState to RECORDING.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ResumeFromPause(
    private val service: AudioRecorderService,
    private val intent: Intent
) {
    fun run() {

        AudioRecorderService.recordingState = "simple_recording"
        service.lastPosition = -1
        service.sendBroadcast(intent)
        AudioRecorderService.setupNotificationActions(
            service,
            service.applicationContext
        )
        AudioRecorderService.idleState = "RECORDING"
        service.isStopping = false

    }
}
