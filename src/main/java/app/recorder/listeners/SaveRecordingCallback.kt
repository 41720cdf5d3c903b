/*
 * Reacts to the two choices of the save options dialog for one recording. Saving as a copy either
 * opens a name sheet, whose nested callback later sends the save command with the chosen name and
 * tag, or sends the command at once when asking is turned off. Saving changes sends its command
 * without any prompt. Each command goes to the recorder service only while it is running, and a
 * loading sheet is shown first.
 */
package app.recorder.listeners

import android.app.Dialog
import android.content.Intent
import androidx.core.content.ContextCompat
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import app.util.FileNameUtils
import app.recordingname.RecordingNameSheet
import app.dialogs.SaveOptionsDialog
import app.dialogs.DialogCallback
import utils.Utils

class SaveRecordingCallback (val activity: RecorderActivity , val recording: MyRecording) : SaveOptionsDialog.SaveCallbacks {
    override fun onSaveAsCopy() {
        // The preference defaults to true, so the sheet is shown unless asking has been turned
        // off.
        val askBeforeSaving = activity.prefs.preferences.getBoolean("ask_before_Saving", true)
        if (askBeforeSaving) {
            // The sheet is prefilled with the recording's name plus a (1) suffix and the
            // recording's tag. It also receives the known tags and names, request code 1214 and a
            // SaveNameDialogCallback.
            activity.promptDialog = RecordingNameSheet(
                activity,
                activity.layoutInflater,
                activity.viewModel.tags,
                FileNameUtils.appendSuffix(recording.name , "(1)"),
                recording.tag,
                activity.viewModel.recordingNames,
                1214,
                SaveNameDialogCallback(activity),
                null
            )
            activity.promptDialog?.show()
        } else {

            // If the service is not running, nothing is sent and no loading sheet appears.
            if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {
                activity.loadingSheet.show()
                val stopServiceIntent = Intent(activity, AudioRecorderService::class.java).apply {
                    putExtra("COMMAND_HEADER", "STOP_RECORDING_AND_SAVE")
                    putExtra("SAVE_MODE", "SAVE_AS_COPY1")
                }

                ContextCompat.startForegroundService(activity.applicationContext, stopServiceIntent)

            }

        }
    }

    class SaveNameDialogCallback(val activity: RecorderActivity) : DialogCallback {
        override fun onCreated(dialog: Dialog) {
            //Empty Block
        }

        /**
         * The name may be null and is passed on unchanged as REC_NAME.
         */
        override fun onSaved(name: String?, tag: String) {

                if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {
                    activity.loadingSheet.show()
                    val stopServiceIntent = Intent(activity, AudioRecorderService::class.java).apply {
                        putExtra("COMMAND_HEADER", "STOP_RECORDING_AND_SAVE")
                        putExtra("SAVE_MODE", "SAVE_AS_COPY1")
                        putExtra("REC_NAME", name)
                        putExtra("TAG_NAME", tag)
                    }
                    ContextCompat.startForegroundService(activity.applicationContext, stopServiceIntent)
                }


        }
    }

    /**
     * This sends the same stop-and-save command as a copy does, but with SAVE_CHANGES1 as the mode
     * and no name or tag.
     */
    override fun onSaveChanges() {

            if (Utils.isServiceRunning(activity, AudioRecorderService::class.java)) {
                activity.loadingSheet.show()
                val stopServiceIntent = Intent(activity, AudioRecorderService::class.java).apply {
                    putExtra("COMMAND_HEADER", "STOP_RECORDING_AND_SAVE")
                    putExtra("SAVE_MODE", "SAVE_CHANGES1")
                }
                ContextCompat.startForegroundService(activity.applicationContext, stopServiceIntent)
            }

    }
}
