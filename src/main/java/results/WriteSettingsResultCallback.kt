/*
 * Resumes the player's ringtone action after the write-settings page returns, by reusing the
 * confirm step of PlayerActivity.SetRingtoneListener.
 */
package results

import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * Back from the system's "modify system settings" page, which the ringtone action opens when the
 * app may not write settings: once access is granted, the ringtone is set as the user asked.
 */
class WriteSettingsResultCallback(private val activity: PlayerActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // The result code is not read. If access is still denied, nothing happens and no message
        // is shown.
        if (Settings.System.canWrite(activity)) {
            PlayerActivity.SetRingtoneListener(activity).onConfirm()
        }
    }
}
