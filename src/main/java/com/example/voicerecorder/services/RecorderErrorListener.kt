/*
 * Handles recorder error callbacks by asking the service to save the recording automatically with
 * the error code, always running that save on an IO coroutine.
 */
package com.example.voicerecorder.services

import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.recorder.Recorder

class RecorderErrorListener(private val service: AudioRecorderService) : Recorder.ErrorCallback {
    override fun onError(code: Int, error: String) {
        // A thread with no looper gives null here, so it counts as a background thread.
        val isMainThread = Looper.myLooper()?.thread == Looper.getMainLooper().thread
        if (isMainThread) {
            Log.d("RECORDING_SERVICE", "MAIN_THREAD")
            CoroutineScope(Dispatchers.IO).launch {
                AudioRecorderService.saveAutoRecording(service, code)
            }
        } else {
            Log.d("RECORDING_SERVICE", "BACKGROUND THREAD")
            // Off the main thread, the launch is first posted to the main looper, but the save
            // itself still runs on Dispatchers.IO.
            Handler(Looper.getMainLooper()).post {
                CoroutineScope(Dispatchers.IO).launch {
                    AudioRecorderService.saveAutoRecording(service, code)
                }
            }
        }
    }

}
