/*
 * On confirm, sends a stop_service command to the recorder service, but only when that service is
 * already running; cancel does nothing.
 */
package com.example.voicerecorder.screens.recorder

import android.content.Context
import android.content.Intent
import android.util.Log
import app.analytics.isServiceRunning
import app.dialogs.RingtoneCallback
import com.example.voicerecorder.services.AudioRecorderService
import androidx.core.content.ContextCompat

class DiscardConfirmListener(
    private val activity: Context
) : RingtoneCallback {

    override fun onConfirm() {
        Log.d("MAIN_ACTIVITY", "DISCARD_CONFIRMED")
        // Checked first because startForegroundService on a service that isn't running would
        // create and start it just to stop it.
        if (activity.applicationContext.isServiceRunning(AudioRecorderService::class.java)) {
            Intent(activity, AudioRecorderService::class.java).apply {
                putExtra("COMMAND_HEADER", "stop_service")
                // Here `this` is the intent built in the apply block.
                ContextCompat.startForegroundService(activity.applicationContext, this)
            }
        }
    }

    override fun onCancel() {
    }

}
