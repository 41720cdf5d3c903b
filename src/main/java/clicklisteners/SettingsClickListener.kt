/*
 * Handles a view click by choosing one of three behaviours from the integer kind, casting the
 * untyped target to the type that behaviour needs. Kind 0 confirms a DeleteDialog, kind 1 asks a
 * RecorderActivity whether to save the recording, and any other value navigates up from a
 * MoreSettingsFragment. Only the last two use the global ClickGuard flag that ActionClickListener
 * also uses. A target of the wrong type throws ClassCastException on click.
 */
package clicklisteners

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recording.ClickGateResetTask
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment
import app.utils.ClickGuard
import app.dialogs.ConfirmDialog
import app.navigation.NavigationHelper

class SettingsClickListener(val target: Any?, val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {

        when (kind) {
            0 -> {
                val deleteDialog = target as DeleteDialog
                // onConfirm runs before the dialog is dismissed, which mirrors the cancel path in
                // ActionClickListener.
                deleteDialog.listener.onConfirm()
                deleteDialog.dialog.dismiss()
            }
            1 -> {
                val activity = target as RecorderActivity
                // ignores repeated taps until the guard is reset 500 ms later
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    val layoutInflater = activity.layoutInflater
                    val title = activity.getString(R.string.save_recording_title)
                    val message = activity.getString(R.string.ask_save_recording_message)
                    val positiveText = activity.getString(R.string.yes)
                    val negativeText = activity.getString(R.string.cancel)
                    // EssentialsDialogCallback wraps the activity, so the dialog's buttons report
                    // back to this same RecorderActivity.
                    val callback = RecorderActivity.EssentialsDialogCallback(activity)
                    val dialog = ConfirmDialog(activity, layoutInflater, title, message, positiveText, negativeText, callback)
                    // The activity keeps a reference to the new dialog in essentialsDialog before
                    // it is shown.
                    activity.essentialsDialog = dialog
                    dialog.show()
                }
            }
            else -> {
                val fragment = target as MoreSettingsFragment
                // ignores repeated taps until the guard is reset 500 ms later
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    // Because of the guard, a double tap within 500 ms calls navigateUp once
                    // rather than twice.
                    NavigationHelper.findNavController(fragment).navigateUp()
                }
            }
        }

    }
}
