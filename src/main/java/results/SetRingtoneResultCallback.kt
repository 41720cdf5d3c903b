/*
 * Finishes the list's ringtone action after the write-settings page returns, using the recording
 * the activity kept for it.
 */
package results

import android.media.RingtoneManager
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.analytics.showLottieSnackbar
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.main.MainActivity
import java.io.File

/**
 * Back on the main screen from the system's "modify system settings" page, which the list's
 * ringtone action opens when the app may not write settings: once access is granted, the
 * recording the action kept in [MainActivity.currentRecording] becomes the ringtone.
 */
class SetRingtoneResultCallback(private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Cleared before the permission check, whether access was granted or not, so a later
        // return from the settings page cannot reuse an old recording.
        val recording = activity.currentRecording ?: return
        activity.currentRecording = null
        // The result code is not read; canWrite alone decides whether to continue.
        if (!Settings.System.canWrite(activity)) return
        // The copy saved before the settings page opened has no address kept, so it is saved again.
        val uri = activity.viewModel.repository.saveAsRingtone(File(recording.filePath), recording)
        // The uri returned by saveAsRingtone becomes the default phone ringtone, which needs the
        // write access just checked.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        showLottieSnackbar(activity, activity.binding.root, activity.getString(R.string.ringtone_set), 1, 3000)
    }
}
