/*
 * Applies a quality choice from RecordingQtyDialog to the settings list. It stores quality,
 * sampling rate and a fixed 128000 bitrate in one edit, then refreshes the chosen row and rows 3
 * and 4 of the fragment's list.
 */
package com.example.voicerecorder.screens.u1e63ettings

import android.content.Context
import app.analytics.getBitrateLabel
import app.analytics.getSampleRateLabel
import dialogs.RecordingQtyDialog

class RecordingSettingsUpdater(val row: Int, val context: Context, val fragment: MoreSettingsFragment) : RecordingQtyDialog.Listener {

    /**
     * Labels are built from the context parameter, which shadows the constructor's context
     * property.
     */
    override fun applyRecordingSettings(context: Context, recordingQty: Int, samplingRateHz: Int, qtyLabel: String) {
        fragment.prefs.sharedPreferences.edit()
            .putInt("recording_qty", recordingQty)
            .putInt("sampling_rate", samplingRateHz)
            .putInt("encoder_bitrate", 128000)
            .apply()

        MoreSettingsFragment.updateRowSubtitle(fragment, row, qtyLabel)
        MoreSettingsFragment.updateRowSubtitle(fragment, 3, context.getSampleRateLabel(samplingRateHz))
        MoreSettingsFragment.updateRowSubtitle(fragment, 4, getBitrateLabel(128000))
    }
}
