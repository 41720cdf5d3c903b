/*
 * Captures a recording id and a time so that the flag can be stored later. run, called from a
 * coroutine, marks that amplitude through the view model's repository.
 */
package app.recorder

import app.recorder.viewmodel.RecorderViewModel

/**
 * Stores a flag that the recorder screen placed on the waveform while not recording: the sample of
 * recording [recordingId] at [time] is marked in the database.
 */
class SaveFlagTask(
    private val viewModel: RecorderViewModel,
    private val recordingId: String,
    private val time: Long
) {
    suspend fun run() = viewModel.repository.recordingDao.markAmplitude(recordingId, time)
}
