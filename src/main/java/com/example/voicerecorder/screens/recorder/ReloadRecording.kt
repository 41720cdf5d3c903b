/*
 * Reloads a recording's samples by key, then on the main thread redraws the waveform and shows the
 * elapsed time from the service's recording offset. It then hides the loading sheet and marks
 * recording as active with the status view visible.
 */
package com.example.voicerecorder.screens.recorder

import android.view.View
import app.analytics.formatTimeSpaced
import com.example.voicerecorder.services.AudioRecorderService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadRecording(activity: RecorderActivity, key: String) {
    activity.viewModel.loadSamples(key)

    withContext(Dispatchers.Main) {
        activity.binding.waveform.setAmplitudes(activity.viewModel.amplitudes)
        activity.binding.timerText.text = AudioRecorderService.recordingOffset.formatTimeSpaced()
        activity.binding.waveform.invalidate()

        // close the loading sheet
        activity.loadingSheet.hide()

        activity.viewModel.isRecording = true
        activity.binding.statusView.visibility = View.VISIBLE
    }
}
