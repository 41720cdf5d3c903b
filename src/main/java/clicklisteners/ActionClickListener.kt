/*
 * Handles a view click by choosing one of four behaviours from the integer kind given at
 * construction, casting the untyped target to the type that behaviour needs. Kind 0 cancels a
 * DeleteDialog, kind 1 closes a RecordingNameSheet, kind 2 starts recording from a RecordFragment,
 * and any other value asks a RecorderActivity to confirm discarding a recording. Kinds 2 and above
 * use the global ClickGuard flag that SettingsClickListener also uses, so one guarded tap blocks
 * all guarded listeners until the delayed reset runs. If the target's type does not match the
 * kind, the cast throws ClassCastException when the view is clicked.
 */
package clicklisteners

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.analytics.hasAllPermissions
import app.analytics.isServiceRunning
import app.analytics.showInfoDialog
import app.playfragment.callbacks.RecordFragment
import app.recording.ClickGateResetTask
import app.recordingname.RecordingNameSheet
import app.recording.viewmodel.RecordingViewModel
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import com.google.firebase.analytics.FirebaseAnalytics
import app.utils.ClickGuard
import app.dialogs.ConfirmDialog
import app.analytics.EventLogger

class ActionClickListener(val target: Any?, val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val deleteDialog = target as DeleteDialog
                // The listener hears about the cancel before dismiss is called, so it runs while
                // the dialog is still showing.
                deleteDialog.listener.onCancel()
                deleteDialog.dialog.dismiss()
            }
            1 -> {
                val sheet = target as RecordingNameSheet
                val dialog = sheet.dialog
                // The order here is the reverse of kind 0: the sheet's dialog is dismissed first,
                // then the same dialog object is passed to the listener's onDismiss.
                dialog.dismiss()
                sheet.listener.onDismiss(dialog)
            }
            2 -> {
                val fragment = target as RecordFragment
                // ignores repeated taps until the guard is reset 500 ms later
                if (!ClickGuard.locked) {
                    // The lock is set before anything else runs, so a second tap that arrives
                    // while this branch is still working sees it locked.
                    ClickGuard.locked = true
                    // The reset is posted whichever branch follows, even when only a log line or a
                    // permission request results.
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    val context = fragment.requireContext()
                    // When the recorder service is already running, this tap only logs an event
                    // and starts no new activity.
                    if (isServiceRunning(context, AudioRecorderService::class.java)) {
                        EventLogger.log("recording_started")
                    } else {
                        // Without every permission, the tap only requests permissions, so the user
                        // must tap again after granting them.
                        if (hasAllPermissions(fragment.parentActivity)) {
                            fragment.viewModel
                            if (RecordingViewModel.hasMicrophone(fragment.requireContext())) {
                                // Preparation is done before RecorderActivity is started.
                                fragment.parentActivity.recordingPreparer.prepare()
                                fragment.startActivity(Intent(fragment.parentActivity, RecorderActivity::class.java))
                                // Analytics errors are caught and printed, so they cannot
                                // interrupt the tap after the activity has already been started.
                                try {
                                    val bundle = Bundle()
                                    bundle.putString("TapToRecord", "Home Screen Record Tab")
                                    FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("TapToRecord", bundle)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                showInfoDialog(fragment.requireActivity(), "MIC NOT PRESENT", "NO MIC ATTACHED TO DEVICE!")
                            }
                        } else {
                            fragment.parentActivity.requestRecordingPermissions()
                        }
                    }
                }
            }
            else -> {
                val activity = target as RecorderActivity
                // ignores repeated taps until the guard is reset 500 ms later
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    val layoutInflater = activity.layoutInflater
                    val title = activity.getString(R.string.discard_recording)
                    val message = activity.getString(R.string.discard_recording_message)
                    val positiveText = activity.getString(R.string.discard)
                    val negativeText = activity.getString(R.string.cancel)
                    val callback = RecorderActivity.StopDialogCallback(activity)
                    val dialog = ConfirmDialog(activity, layoutInflater, title, message, positiveText, negativeText, callback)
                    // The activity keeps a reference to the dialog in stopDialog before it is
                    // shown.
                    activity.stopDialog = dialog
                    dialog.show()
                }
            }
        }
    }
}
