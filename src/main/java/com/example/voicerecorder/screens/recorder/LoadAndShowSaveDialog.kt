/*
 * Looks up a recording by key and, if one is found, shows a save-options dialog for it on the main
 * thread.
 */
package com.example.voicerecorder.screens.recorder

import android.view.ViewGroup
import app.recorder.listeners.SaveRecordingCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dialogs.SaveOptionsDialog

suspend fun loadAndShowSaveDialog(activity: RecorderActivity, key: String, ) {
    // Runs on the caller's dispatcher; a null result means no dialog is shown.
    val recording = activity.viewModel.repository.recordingDao.getRecordingById(key)
    recording?.let {
        withContext(Dispatchers.Main) {
            val optionsDialog =
                SaveOptionsDialog(activity, activity.layoutInflater, SaveRecordingCallback(activity, recording), recording.name)
            // Stored on the activity, replacing any earlier reference.
            activity.bottomSheetDialog = optionsDialog
            // Makes the dialog fill the width and wrap its content height; if the window is null,
            // the sizing is skipped.
            optionsDialog.dialog.window
                ?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            optionsDialog.dialog.show()
        }
    }
}
