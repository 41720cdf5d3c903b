/*
 * Broadcasts the caller's intent from the service as is, changing no state.
 */
package com.example.voicerecorder.services

import android.content.Intent

class SendBroadcastSuspend(
    private val service: AudioRecorderService,
    private val intent: Intent
) {
    fun run() {

        service.sendBroadcast(intent)
    }
}
