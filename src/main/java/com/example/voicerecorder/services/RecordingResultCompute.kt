/*
 * Gathers the service's current recording fields together with the given start time, end time and
 * suffix. It passes them to handler.restoreRecording and returns that result untyped as Any?.
 */
package com.example.voicerecorder.services

class RecordingResultCompute(
    private val service: AudioRecorderService,
    private val startMillis: Long,
    private val endMillis: Long,
    private val suffix: String
) {

    fun execute(): Any? {
        // backUpFile!! throws if no backup file is set, and durationMillis is converted with
        // toLong() before it is passed on.
        return service.handler.restoreRecording(
            service.recordingTitle,
            service.backUpFile!!,
            service.tempRecPath,
            service.lastPosition,
            startMillis,
            endMillis,
            suffix,
            service.durationMillis.toLong(),
            service.bitRate
        )
    }
}
