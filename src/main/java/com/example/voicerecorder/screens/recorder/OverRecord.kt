package com.example.voicerecorder.screens.recorder

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun overRecord(activity: RecorderActivity, key: String) {
        // Unlike resumeRecording, this rebuilds no flags and starts no service.
        activity.viewModel.loadSamples(key)

        // The wave's samples, its redraw and the recording flag are set on the main thread.
        withContext(Dispatchers.Main) {
            activity.binding.waveform.setAmplitudes(activity.viewModel.amplitudes)
            activity.binding.waveform.invalidate()
            activity.viewModel.isRecording = true
            Log.d("RECORDER_ACTIVITY", "OVER-RECORDING....")
        }
}
