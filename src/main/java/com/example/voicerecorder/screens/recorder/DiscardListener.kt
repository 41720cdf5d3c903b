/*
 * On confirm, switches the screen to its paused state, logs a Discard analytics event and tells
 * the recorder service to stop; cancel does nothing.
 */
package com.example.voicerecorder.screens.recorder

import android.os.Bundle
import app.dialogs.RingtoneCallback

class DiscardListener(private val activity: RecorderActivity) : RingtoneCallback {
    override fun onConfirm() {
        activity.showPausedState()

        val bundle = Bundle()
        bundle.putString(
            "Discard",
            "Recording Screen Discard Recording Button Press"
        )
        // The event is skipped when analytics is null.
        activity.analytics?.logEvent(
            "Discard",
            bundle
        )
        activity.sendServiceCommand("stop_service")
    }

    override fun onCancel() {
    }
}
