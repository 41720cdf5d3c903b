/*
 * Three suspend helpers that bring the recorder screen's waveform in line with the service's
 * recording. Each gathers its samples on the calling coroutine's thread, then switches to the main
 * thread only to hand them to the view and redraw it. The recording id comes from the service's
 * preferences or from the caller.
 */
package com.example.voicerecorder.screens.recorder

import android.content.Context
import app.analytics.recordingFromJson
import entities.AmplitudeSample
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** The id of the recording the service is making, or null when none is stored. */
private fun RecorderActivity.storedRecordingId(): String? =
    getSharedPreferences("service_preferences", Context.MODE_PRIVATE).getString("rec_id", null)

/**
 * After a pause, reads the samples the service stored for the recording in progress and shows
 * them, so the paused wave can be scrolled. Runs off the main thread.
 */
suspend fun loadRecording(activity: RecorderActivity) {
    // Without a stored id nothing is loaded, and the wave is left as it is.
    val recordingId = activity.storedRecordingId() ?: return
    activity.viewModel.loadSamples(recordingId)
    withContext(Dispatchers.Main) {
        activity.binding.waveForm.setAmplitudes(activity.viewModel.amplitudes)
        activity.binding.waveForm.invalidate()
    }
}

/**
 * Shows the latest samples the service sent with SHOW_AMPS (a JSON array of samples) when the
 * screen comes back to a running recording.
 */
suspend fun showSamplesFromJson(activity: RecorderActivity, json: String) {
    val array = JSONArray(json)
    // Sized to the array so that adding each parsed sample never grows the list. An empty array
    // shows an empty wave.
    val samples = ArrayList<AmplitudeSample>(array.length())
    for (index in 0 until array.length()) {
        samples.add(array.getJSONObject(index).recordingFromJson())
    }
    withContext(Dispatchers.Main) {
        activity.binding.waveForm.setAmplitudes(samples)
        activity.binding.waveForm.invalidate()
    }
}

/**
 * Plays back the paused recording: loads its samples, keeps the cursor at [position] and plays
 * [playFile] from there. [playDuration] is the file's length as the service measured it; the
 * start is kept inside it.
 */
suspend fun playPausedRecording(
    activity: RecorderActivity,
    recordingId: String,
    position: Int,
    playDuration: Long,
    playFile: String
) {
    activity.viewModel.loadSamples(recordingId)
    withContext(Dispatchers.Main) {
        val waveForm = activity.binding.waveForm
        waveForm.setAmplitudes(activity.viewModel.amplitudes)
        waveForm.setCurrentIndex(position)
        if (activity.loadingSheet.isShowing) activity.loadingSheet.dismiss()
        // One bar is 100 ms of audio.
        val startMillis = (position * 100L).coerceIn(0L, playDuration.coerceAtLeast(0L))
        activity.viewModel.startPlayer(playFile, startMillis.toInt())
        // Set after the player starts so that the view draws as playing.
        waveForm.isPaused = false
    }
}
