/*
 * Resumes an existing recording by loading its samples and rebuilding the flag list from the
 * marked samples. Then, on the main thread, it redraws the waveform and starts the recorder
 * service in the foreground, passing the recording so it continues.
 */
package com.example.voicerecorder.screens.recorder

import android.content.Intent
import com.example.voicerecorder.models.FlagModel
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.services.AudioRecorderService
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resumeRecording(activity: RecorderActivity, recording: MyRecording) {
    activity.viewModel.loadSamples(recording.id)

    val amplitudes = activity.viewModel.amplitudes

    // flags rebuilt from the marked samples of the loaded recording
    val flagModels = amplitudes
        .filter { it.isMarked }
        .map {
            // The first field is the timestamp divided by 100 and truncated; for example, a
            // timestamp of 1250 gives 12.
            FlagModel(
                (it.timestamp / 100).toInt(),
                it.timestamp,
                ""
            )
        }

    withContext(Dispatchers.Main) {
        activity.binding.waveform.setAmplitudes(activity.viewModel.amplitudes)
        with(activity.adapter) {
            // Cleared before adding so that flags from an earlier recording don't remain.
            flags.clear()
            flags.addAll(flagModels)
            notifyDataSetChanged()
        }
        activity.binding.waveform.invalidate()

        val serviceIntent = Intent(activity, AudioRecorderService::class.java)
        serviceIntent.putExtra("COMMAND_HEADER", "START_RECORDING_NORMALLY")
        // The recording flag is set before the service is started.
        activity.viewModel.isRecording = true
        serviceIntent.putExtra("CONTINUE_RECORDING", recording)

        ContextCompat.startForegroundService(activity.applicationContext, serviceIntent)
    }
}
