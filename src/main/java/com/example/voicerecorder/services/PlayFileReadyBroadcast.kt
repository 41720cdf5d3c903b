/*
 * Announces that a recorded file is ready to play by setting the PAUSED and hovering states, then
 * broadcasting the intent with the backup file and the given duration. No notification is shown on
 * this path.
 */
package com.example.voicerecorder.services

import android.content.Intent

class PlayFileReadyBroadcast(
    private val service: AudioRecorderService,
    private val intent: Intent,
    private val durationMillis: Long
) {
    fun execute() {
        service.isStopping = false
        AudioRecorderService.idleState = "PAUSED"
        AudioRecorderService.recordingState = "hovering"

        intent.putExtra("update_ui", "play_file_ready")
        // backUpFile must be set here; if it is null, the !! throws before any broadcast is sent,
        // though the states above are already changed.
        intent.putExtra("play_file_ready", service.backUpFile!!)
        intent.putExtra("PLAY_DURATION", durationMillis)
        service.sendBroadcast(intent)
    }
}
