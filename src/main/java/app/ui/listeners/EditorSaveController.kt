/*
 * Turns the editor's two save choices into background edit jobs. saveRecording saves a copy. It
 * either opens a naming sheet, whose SaveNameListener later sets the name and tag, or it appends
 * "(1)" to the current name itself. saveWithTracking logs an analytics event and saves the
 * changes. Every path shows the loading sheet first and builds its job from the activity's
 * recording, start and end positions, and the activity itself, read at the moment it runs. Jobs
 * run on Dispatchers.IO inside the view model's scope.
 */
package app.ui.listeners

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.dialogs.DialogCallback
import app.dialogs.SaveOptionsDialog
import app.recordingname.RecordingNameSheet
import app.mitenia.CutAndSaveChanges
import app.mitenia.CutAndSaveCopy
import app.mitenia.TrimAsCopyJob
import app.mitenia.TrimSaveChangesJob
import app.analytics.EventLogger
import app.util.FileNameUtils
import com.example.voicerecorder.screens.editor.EditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Save callbacks: saveRecording writes a copy and saveWithTracking writes changes. miteNiaMode 0
 * is trim and 1 is cut; any other value launches no job.
 */
@Suppress("NestedBlockDepth")
class EditorSaveController(
    private val activity: EditorActivity
) : SaveOptionsDialog.SaveCallbacks {

    /**
     * Receives the name and tag that the user confirms in the naming sheet opened by
     * saveRecording.
     */
    class SaveNameListener(
        private val activity: EditorActivity
    ) : DialogCallback {

        /**
         * The name and tag are written to the recording before the job is constructed, so the job
         * is given the recording with the user's choice already set.
         */
        override fun onNameConfirmed(name: String, tag: String) {
            activity.apply {
                loadingSheet.show()
                recording.name = name
                recording.tag = tag
            }
            // Only modes 0 and 1 launch a job. Both are copy jobs here, unlike the change-saving
            // jobs in saveWithTracking.
            when (activity.binding.waveform.miteNiaMode) {
                0 -> activity.viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = TrimAsCopyJob(
                        activity.viewModel, activity.recording,
                        activity.startPosition, activity.endPosition, activity,
                    ),
                )
                1 -> activity.viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = CutAndSaveCopy(
                        activity.viewModel, activity.recording,
                        activity.startPosition, activity.endPosition, activity,
                    ),
                )
            }
        }

        override fun onDialogShown(dialog: Dialog) {}
    }

    override fun saveRecording() {
        // The flag defaults to true, so the naming sheet is shown whenever no value has been
        // stored yet.
        val prefs = activity.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
        val askBeforeSaving = prefs.getBoolean("ask_before_Saving", true)
        if (askBeforeSaving) {
            val renameDialogListener = SaveNameListener(activity)
            // The sheet proposes the current name with "(1)" appended through FileNameUtils. It
            // also receives the view model's tags and existing recording names, plus the current
            // tag.
            RecordingNameSheet(
                activity, activity.layoutInflater, activity.viewModel.tags,
                FileNameUtils.appendSuffix(activity.recording.name, "(1)"),
                activity.recording.tag, activity.viewModel.recordingNames,
                1215, renameDialogListener, null,
            ).show()
        } else {
            // No prompt here: the loading sheet appears at once, and the name is changed in place
            // inside each mode branch.
            activity.loadingSheet.show()
            when (activity.binding.waveform.miteNiaMode) {
                0 -> {
                    // For example, "Memo" becomes "Memo(1)". The suffix is added only in a handled
                    // mode, so any other mode leaves the name unchanged.
                    activity.recording.name += "(1)"
                    activity.viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = TrimAsCopyJob(
                            activity.viewModel, activity.recording,
                            activity.startPosition, activity.endPosition, activity,
                        ),
                    )
                }
                1 -> {
                    activity.recording.name += "(1)"
                    activity.viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = CutAndSaveCopy(
                            activity.viewModel, activity.recording,
                            activity.startPosition, activity.endPosition, activity,
                        ),
                    )
                }
            }
        }
    }

    /**
     * The name is not changed here. Each handled mode logs its event before the job is launched.
     */
    override fun saveWithTracking() {
        activity.loadingSheet.show()
        when (activity.binding.waveform.miteNiaMode) {
            0 -> {
                EventLogger.log("recording_trimmed")
                activity.viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = TrimSaveChangesJob(
                        activity.viewModel, activity.recording,
                        activity.startPosition, activity.endPosition, activity,
                    ),
                )
            }
            1 -> {
                EventLogger.log("recording_cut")
                activity.viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = CutAndSaveChanges(
                        activity.viewModel, activity.recording,
                        activity.startPosition, activity.endPosition, activity,
                    ),
                )
            }
        }
    }
}
