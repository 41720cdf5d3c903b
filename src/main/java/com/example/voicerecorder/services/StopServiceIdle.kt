/*
 * Requests the service stop, then clears isStopping and marks idleState IDLE. stopSelf does not
 * end the current call, so both writes still run.
 */
package com.example.voicerecorder.services

class StopServiceIdle(private val service: AudioRecorderService) {
    fun execute() {
        service.stopSelf()
        service.isStopping = false
        AudioRecorderService.idleState = "IDLE"
    }
}
