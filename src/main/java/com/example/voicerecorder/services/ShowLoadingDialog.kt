/*
 * Asks listeners on MY_SERVICE_FILTER to show a loading dialog through the "show_loading_dialog"
 * update_ui value. It changes no service state.
 */
package com.example.voicerecorder.services

import android.content.Intent

class ShowLoadingDialog(
    private val service: AudioRecorderService
) {
    fun run() {

        val intentUpdateUI =
            Intent("MY_SERVICE_FILTER")
        intentUpdateUI.putExtra(
            "update_ui",
            "show_loading_dialog"
        )
        service.sendBroadcast(intentUpdateUI)
    }
}
