/*
 * Handles a confirm-or-cancel dialog: cancel drops the activity's secondary dialog reference,
 * while confirm marks the recording discarded, stops the service and empties the flag list.
 */
package com.example.voicerecorder.screens.recorder

import app.dialogs.RingtoneCallback

class ClearListener(private val activity: RecorderActivity) : RingtoneCallback {

    override fun onCancel() {
        activity.secondaryDialog = null
    }

    override fun onConfirm() {
        activity.isDiscarded = true
        activity.sendServiceCommand("stop_service")

        with(activity.adapter) {
            flags.clear()
            notifyDataSetChanged()
        }
    }
}
